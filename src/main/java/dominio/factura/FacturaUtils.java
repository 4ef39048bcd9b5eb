package dominio.factura;

import dominio.Constants;
import dominio.Invoice;

/**
 * Clase de tipo singleton, encargada de almacenar metodos para
 * facilitar obtener cierta informacion sobre un factura.
 *
 */
public enum FacturaUtils {

    /**
     * The single enum constant gives one shared instance. No state is kept, so each check depends
     * only on the invoice's state.
     */
    INSTANCE;

    /**
     * Verifica si una factura puede ser borrada.
     *
     * @param factura La factura.
     * @return Si la factura se puede borrar o no.
     */
    public boolean esBorrable(Invoice factura) {
        // Authorized and cancelled invoices cannot be deleted. Every other state, saved and error
        // included, can.
        if (factura.getState().equals(Constants.FACTURA_AUTORIZADA)
                || factura.getState().equals(Constants.FACTURA_CANCELADA)) {
            return false;
        }
        return true;
    }

    /**
     * Verifica si una factura se puede mostrar.
     *
     * @param factura La factura.
     * @return Si la factura se puede mostrar o no.
     */
    public boolean esMostrable(Invoice factura) {
        // Only invoices in the error state are hidden.
        return !(factura.getState().equals(Constants.FACTURA_ERROR));
    }

    /**
     * Verifica si una factura puede ser cancelada.
     *
     * @param factura La factura.
     * @return Si la factura es cancelable o no.
     */
    public boolean esCancelable(Invoice factura) {
        return factura.getState().equals(Constants.FACTURA_AUTORIZADA);
    }

    /**
     * Verifica si la factura tiene información relevante.
     *
     * @param factura La factura.
     * @return Si la factura tiene informacion relevante o no.
     */
    public boolean tieneInformacion(Invoice factura) {
        // Saved and error invoices report no relevant information. All other states do.
        if (factura.getState().equals(Constants.FACTURA_ERROR)
                || factura.getState().equals(Constants.FACTURA_GUARDADA)) {
            return false;
        }
        return true;
    }

    public boolean esAutorizada(Invoice factura) {
        return factura.getState().equals(Constants.FACTURA_AUTORIZADA);
    }
}
