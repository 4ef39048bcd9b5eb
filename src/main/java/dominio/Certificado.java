/*
 * Hibernate entity for the certificado table. Every field maps to a column of the same name except
 * privateKey, which maps to private_key, and the id is generated by the database on insert.
 */
package dominio;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The issuer's CSD: the DER certificate, the encrypted PKCS#8 private key and its password.
 */
@Entity
@Table(name = "certificado")
public class Certificado {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private byte[] certificado;
    @Column(name = "private_key")
    private byte[] privateKey;
    private String password;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public byte[] getCertificado() {
        return certificado;
    }

    /**
     * The setters and getters hand over the arrays themselves, not copies.
     */
    public void setCertificado(byte[] certificado) {
        this.certificado = certificado;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
