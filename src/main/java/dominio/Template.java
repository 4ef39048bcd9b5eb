/*
 * Maps the template table keyed by formato: contenido holds the uploaded zip bytes and vistaPrevia
 * the preview PDF bytes, each read and written whole through its getter and setter.
 */
package dominio;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A print template: the uploaded zip (contenido) and the PDF inside it that previews it.
 */
@Entity
@Table(name = "template")
public class Template {

    /**
     * The format name is the assigned key; no value is generated.
     */
    @Id
    private String formato;
    /**
     * Stored in column vista_previa; set separately from contenido.
     */
    @Column(name = "vista_previa")
    private byte[] vistaPrevia;
    private byte[] contenido;

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public byte[] getVistaPrevia() {
        return vistaPrevia;
    }

    public void setVistaPrevia(byte[] vistaPrevia) {
        this.vistaPrevia = vistaPrevia;
    }

    public byte[] getContenido() {
        return contenido;
    }

    public void setContenido(byte[] contenido) {
        this.contenido = contenido;
    }
}
