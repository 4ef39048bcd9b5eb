/*
 * Maps the serie table: a database-generated id, the serie string, the tipocfd document-type id
 * and an optional issue address split into street, numbers, suburb, postal code, locality,
 * municipality, state, country and reference. Every field is a plain getter and setter pair with
 * no checks, so the address parts may be any mix of null and filled. Usuario refers to series by
 * their serie string rather than by this id.
 */
package dominio;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A series of folios for one document type (tipocfd, an id of TipoDocumentosSingleton), with the
 * optional address the documents are issued from.
 */
@Entity
@Table(name = "serie")
public class Serie {

    /**
     * Filled by the database's identity column when the row is inserted, so it is null on a new
     * object until it has been saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * The text a user's series list (Usuario.series) names, so a value containing "," could not be
     * told apart there.
     */
    private String serie;
    /**
     * Holds a numeric document-type id; nothing here checks that the id exists.
     */
    private Integer tipocfd;
    /**
     * All address fields are optional text; none is required to issue from this series.
     */
    private String calle;
    private String colonia;
    private String cp;
    private String estado;
    private String localidad;
    private String municipio;
    private String numExterior;
    private String numInterior;
    private String pais;
    private String referencia;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Integer getTipocfd() {
        return tipocfd;
    }

    public void setTipocfd(Integer tipocfd) {
        this.tipocfd = tipocfd;
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getNumExterior() {
        return numExterior;
    }

    public void setNumExterior(String numExterior) {
        this.numExterior = numExterior;
    }

    public String getNumInterior() {
        return numInterior;
    }

    public void setNumInterior(String numInterior) {
        this.numInterior = numInterior;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }
}
