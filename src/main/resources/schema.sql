-- E3000 Web's tables, the first administrator (admin / admin) and the issuer row that the emisor
-- settings edit. It can run again on a database that already has them.

CREATE TABLE IF NOT EXISTS usuario (
    id serial PRIMARY KEY,
    usuario varchar(60) NOT NULL,
    nombre varchar(200),
    password varchar(200),
    perfil varchar(40) NOT NULL DEFAULT '',
    series text NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS serie (
    id serial PRIMARY KEY,
    serie varchar(25) NOT NULL,
    tipocfd integer,
    calle varchar(200),
    colonia varchar(200),
    cp varchar(10),
    estado varchar(100),
    localidad varchar(100),
    municipio varchar(100),
    numexterior varchar(50),
    numinterior varchar(50),
    pais varchar(100),
    referencia varchar(200)
);

CREATE TABLE IF NOT EXISTS category (
    id serial PRIMARY KEY,
    name varchar(100) NOT NULL,
    color integer NOT NULL DEFAULT 0,
    active boolean NOT NULL DEFAULT true
);

CREATE TABLE IF NOT EXISTS certificado (
    id serial PRIMARY KEY,
    certificado bytea,
    private_key bytea,
    password varchar(200)
);

CREATE TABLE IF NOT EXISTS client (
    id varchar(60) PRIMARY KEY,
    name varchar(300),
    rfc varchar(13),
    email varchar(300)
);

CREATE TABLE IF NOT EXISTS issuer (
    id integer PRIMARY KEY,
    name varchar(300),
    rfc varchar(13),
    street varchar(200),
    extnumber varchar(50),
    intnumber varchar(50),
    suburb varchar(200),
    postal_code varchar(10),
    municipality varchar(100),
    state varchar(100),
    country varchar(100),
    email varchar(300),
    contact varchar(200),
    telefono varchar(50),
    fax varchar(50),
    leyenda text
);

CREATE TABLE IF NOT EXISTS template (
    formato varchar(100) PRIMARY KEY,
    vista_previa bytea,
    contenido bytea
);

CREATE TABLE IF NOT EXISTS invoice (
    folio_erp varchar(60) PRIMARY KEY,
    serie varchar(25),
    folio varchar(40),
    estado integer NOT NULL DEFAULT 0,
    fecha timestamp,
    uuid varchar(40),
    client_name varchar(300),
    importe numeric(18, 2),
    client_id varchar(60) REFERENCES client (id),
    category_id integer REFERENCES category (id),
    enviado char(1) DEFAULT 'N',
    pdf bytea,
    xml text,
    xml_canceled text,
    document_name varchar(100),
    observations text
);

CREATE TABLE IF NOT EXISTS parametro (
    clave varchar(60) PRIMARY KEY,
    valor text,
    descripcion varchar(200)
);

INSERT INTO usuario (usuario, nombre, password, perfil, series)
SELECT 'admin', 'Administrador', 'admin', 'Administrador', ''
WHERE NOT EXISTS (SELECT 1 FROM usuario WHERE usuario = 'admin');

INSERT INTO issuer (id) VALUES (1) ON CONFLICT (id) DO NOTHING;
