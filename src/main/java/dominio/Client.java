/*
 * Hibernate entity for the client table. Unlike Category its id is assigned, not generated, so it
 * must be set before saving.
 */
package dominio;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A client, written by the ERP side; its id is the ERP's client key.
 */
@Entity
@Table(name = "client")
public class Client {

    @Id
    private String id;
    private String name;
    private String rfc;
    /**
     * A single string; nothing here validates it or splits it into several addresses.
     */
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
