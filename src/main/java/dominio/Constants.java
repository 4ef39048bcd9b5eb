package dominio;

import java.text.DecimalFormat;

/**
 * The states an invoice goes through, and the format of its amounts.
 */
public class Constants {

    public final static Integer FACTURA_GUARDADA = 0;
    public final static Integer FACTURA_AUTORIZADA = 1;
    public final static Integer FACTURA_CANCELADA = 2;
    public final static Integer FACTURA_ERROR = 3;

    private final static String[] FACTURA_ESTADOS = { "Guardada", "Autorizada", "Cancelada", "Error" };

    public final static DecimalFormat MONETARY_FORMAT30DOT2 = new DecimalFormat("#,##0.00");

    /**
     * The name of an invoice state, or "" for an id that is none of them.
     */
    public static String facturaEstadoFromId(Integer id) {
        if (id == null || id < 0 || id >= FACTURA_ESTADOS.length) {
            return "";
        }
        return FACTURA_ESTADOS[id];
    }
}
