/*
 * Runs the series handlers end to end: two series are created, one with an issuing address, then
 * read in the grid and the edit form; one is renamed without an address and the other deleted, and
 * handlers called without an id must refuse. Series are named with a nanoTime suffix, and the
 * finally block deletes every series ending in it, renamed ones included.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenvetec.e2500.dao.actions.SeriesActions;

import dominio.Serie;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class SerieControllerTest {

    /**
     * Field name and value pairs, read two at a time.
     */
    private static final String[] ADDRESS = {"calle", "Norte", "colonia", "Centro", "cp", "12345", "estado", "Jalisco",
            "localidad", "Tesistan", "municipio", "Zapopan", "num_ext", "10", "num_int", "2", "pais", "Mexico", "referencia", "Esquina"};

    @Test
    void seriesAreSavedWithOrWithoutAddressEditedAndDeleted() {
        String n = "" + System.nanoTime();
        WebSession admin = WebSession.admin();
        try {
            admin.post("controllers/serie/new_save.jsp", "serie", "A" + n, "documento", "Factura");
            admin.post("controllers/serie/new_save.jsp", Stream.concat(Stream.of(ADDRESS),
                    Stream.of("serie", "B" + n, "documento", "Nota de crédito", "direccion_emision", "on")).toArray(String[]::new));
            JSONObject grid = admin.post("controllers/serie/load.jsp");
            // Index 2 of a grid row is the series id.
            String a = (String) WebSession.row(grid, "A" + n).get(2);
            String b = (String) WebSession.row(grid, "B" + n).get(2);
            assertEquals(List.of("B" + n, "Nota de crédito", b), WebSession.row(grid, "B" + n));

            // Without the checkbox, direccion_emision loads as false and no address fields are
            // answered.
            assertEquals(Map.of("id", a, "serie", "A" + n, "documento", "Factura", "direccion_emision", false),
                    admin.post("controllers/serie/edit_load.jsp", "id", a).get("data"));
            // With it, the flag loads as its own name and every address field comes back.
            JSONObject withAddress = new JSONObject(Map.of("id", b, "serie", "B" + n, "documento", "Nota de crédito",
                    "direccion_emision", "direccion_emision"));
            for (int i = 0; i < ADDRESS.length; i += 2) {
                withAddress.put(ADDRESS[i], ADDRESS[i + 1]);
            }
            assertEquals(withAddress, admin.post("controllers/serie/edit_load.jsp", "id", b).get("data"));

            // Saving without the checkbox drops the address: the next load has no address fields.
            admin.post("controllers/serie/edit_save.jsp", "id", b, "serie", "C" + n, "documento", "Factura");
            assertEquals(Map.of("id", b, "serie", "C" + n, "documento", "Factura", "direccion_emision", false),
                    admin.post("controllers/serie/edit_load.jsp", "id", b).get("data"));

            assertEquals(true, admin.post("controllers/serie/delete.jsp", "id", a).get("success"));
            assertNull(WebSession.row(admin.post("controllers/serie/load.jsp"), "A" + n));
        } finally {
            for (Serie serie : SeriesActions.INSTANCE.getAll()) {
                if (serie.getSerie().endsWith(n)) {
                    SeriesActions.INSTANCE.delete(List.of(serie));
                }
            }
        }
    }

    @Test
    void requestsWithoutIdAreRefused() {
        WebSession admin = WebSession.admin();
        for (String handler : new String[] {"edit_load", "edit_save", "delete"}) {
            // All three answer only success and message, as the exact Map equality shows.
            assertEquals(Map.of("success", false, "message", "No se recibio el identificador de la serie"),
                    admin.post("controllers/serie/" + handler + ".jsp"));
        }
    }
}
