/*
 * Maps the usuario table: a generated id, login name, display name, password, perfil and the
 * visible series. Series are kept as one comma-joined string, read and written either directly or
 * as a list through getSeriesArray and setSeriesArray. The auth tests change perfil and series
 * while a user is logged in to check that the server asks for a reload.
 */
package dominio;

import java.util.ArrayList;
import java.util.Arrays;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user of the web interface. The series the user may see are stored as their names joined by ",".
 */
@Entity
@Table(name = "usuario")
public class Usuario {

    /**
     * Assigned by the database identity column when the row is first inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    private String usuario;
    private String nombre;
    private String password;
    /**
     * Defaults to "", not null; the tests use values such as "Consulta" and "Facturacion".
     */
    private String perfil = "";
    /**
     * Defaults to "", which getSeriesArray reads as no series.
     */
    private String series = "";

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPerfil() {
        return perfil;
    }

    public void setPerfil(String perfil) {
        this.perfil = perfil;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Returns a new list each call. For example "A,B" gives [A, B]; null or "" gives an empty
     * list; "A,,B" keeps an empty middle name, while split drops trailing empty names, so "A,B,"
     * gives [A, B].
     */
    public ArrayList<String> getSeriesArray() {
        ArrayList<String> array = new ArrayList<String>();
        if (series != null && !series.isEmpty()) {
            array.addAll(Arrays.asList(series.split(",")));
        }
        return array;
    }

    /**
     * An empty list stores "", and ["A", "B"] stores "A,B". A null list throws
     * NullPointerException, and a name that contains "," comes back split in two.
     */
    public void setSeriesArray(ArrayList<String> seriesArray) {
        this.series = String.join(",", seriesArray);
    }
}
