/*
 * Maps one row of the invoice table through JPA field access, with plain accessors and three
 * derived getters that format values for a grid: the date as dd/MM/yyyy, the category's name, and
 * serie joined with folio. Client and category are many-to-one links through client_id and
 * category_id. The PDF bytes, the XML and the cancellation XML sit on the row itself and may each
 * be null. The tests create rows through these setters and read enviado back to check that mailing
 * marked them.
 */
package dominio;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An invoice, written by the ERP side and identified by its ERP folio. estado holds one of the
 * Constants.FACTURA_* values; enviado is "S" once it was mailed to the client.
 */
@Entity
@Table(name = "invoice")
public class Invoice {

    /**
     * The key has no generated value, so the caller must set the ERP folio before the row is
     * created.
     */
    @Id
    @Column(name = "folio_erp")
    private String folioErp;
    private String serie;
    private String folio;
    /**
     * Exposed as getState and setState, not under its field name.
     */
    private Integer estado;
    /**
     * Stored in column fecha with full timestamp precision, not just the day.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "fecha")
    private Calendar date;
    private String uuid;
    @Column(name = "client_name")
    private String clientName;
    /**
     * BigDecimal keeps the amount exact; the tests store 1234.50 and read it back from the
     * spreadsheet as 1234.5.
     */
    private BigDecimal importe;
    @ManyToOne
    @JoinColumn(name = "client_id")
    private Client client;
    @ManyToOne
    @JoinColumn(name = "category_id")
    private Category category;
    /**
     * A new object starts as "N", so a row stays unsent until something sets it to "S".
     */
    private String enviado = "N";
    /**
     * Null when the invoice has no PDF; exports and mails then leave that file out.
     */
    private byte[] pdf;
    private String xml;
    @Column(name = "xml_canceled")
    private String xmlCanceled;
    @Column(name = "document_name")
    private String documentName;
    private String observations;

    public String getFolioErp() {
        return folioErp;
    }

    public void setFolioErp(String folioErp) {
        this.folioErp = folioErp;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public Integer getState() {
        return estado;
    }

    public void setState(Integer estado) {
        this.estado = estado;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public BigDecimal getImporte() {
        return importe;
    }

    public void setImporte(BigDecimal importe) {
        this.importe = importe;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getEnviado() {
        return enviado;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public byte[] getPdf() {
        return pdf;
    }

    public void setPdf(byte[] pdf) {
        this.pdf = pdf;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getXmlCanceled() {
        return xmlCanceled;
    }

    public void setXmlCanceled(String xmlCanceled) {
        this.xmlCanceled = xmlCanceled;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    /**
     * Gives "" rather than failing when no date is set. Builds a new SimpleDateFormat on each
     * call, because that class is not thread-safe and must not be shared. It uses the default time
     * zone and gives a two-digit day and month and a four-digit year.
     */
    public String getDateFormatted() {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM/yyyy").format(date.getTime());
    }

    /**
     * Gives "" when no category is linked, so a grid cell never holds null.
     */
    public String getCategoryName() {
        return category != null ? category.getName() : "";
    }

    /**
     * The grid's "serie - folio" cell: the folio alone without a serie, "-" without a folio.
     */
    public String getSerieFolio() {
        // For example, serie "S" with folio "A1" gives "S - A1", and no serie with folio "7" gives
        // "7". With no folio the result is "-" even when a serie is set.
        if (serie != null && folio != null) {
            return serie + " - " + folio;
        }
        return folio != null ? folio : "-";
    }
}
