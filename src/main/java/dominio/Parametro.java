/*
 * Maps the parametro table as key-value rows: clave is the key the caller assigns, valor the value
 * kept as text, and descripcion text about that value. No conversion or checking happens here, so
 * any typed reading of valor is up to the caller.
 */
package dominio;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One configuration value, stored by its key with a description of what it holds.
 */
@Entity
@Table(name = "parametro")
public class Parametro {

    /**
     * Not generated; the key must be set before the row is created.
     */
    @Id
    private String clave;
    private String valor;
    private String descripcion;

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
