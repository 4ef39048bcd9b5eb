/*
 * Maps the issuer table: an id the caller assigns plus the issuer's name, rfc, address, contact
 * details and leyenda, all plain strings behind direct getters and setters, with no checks or
 * derived values. The certificate tests read getRfc and rewrite the rfc column of row id 1 with
 * native SQL, so the certificate upload is compared with whatever this row holds.
 */
package dominio;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The issuer of the invoices: the single row that the emisor settings edit.
 */
@Entity
@Table(name = "issuer")
public class Issuer {

    /**
     * Not generated, so the id must be set by the caller.
     */
    @Id
    private Integer id;
    private String name;
    private String rfc;
    private String street;
    private String extNumber;
    private String intNumber;
    private String suburb;
    /**
     * The underscore stays in the accessor names, getPostal_code and setPostal_code, which any
     * code binding to this property by name must match.
     */
    private String postal_code;
    private String municipality;
    /**
     * A text field of the address, unlike Invoice.getState, which returns an Integer state code.
     */
    private String state;
    private String country;
    private String email;
    private String contact;
    private String telefono;
    private String fax;
    private String leyenda;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getExtNumber() {
        return extNumber;
    }

    public void setExtNumber(String extNumber) {
        this.extNumber = extNumber;
    }

    public String getIntNumber() {
        return intNumber;
    }

    public void setIntNumber(String intNumber) {
        this.intNumber = intNumber;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLeyenda() {
        return leyenda;
    }

    public void setLeyenda(String leyenda) {
        this.leyenda = leyenda;
    }
}
