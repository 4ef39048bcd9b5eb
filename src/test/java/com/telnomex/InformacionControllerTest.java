/*
 * Checks the invoice information handlers: load answers the stamp data of an invoice found by its
 * folio ERP, and save stores its leyendas. Invoices are built and saved with the helpers of
 * InvoiceControllerTest, so they carry its run tag and are recorded in its shared list of rows,
 * which deleteRows here removes from the database after the class.
 */
package com.telnomex;

import static com.telnomex.InvoiceControllerTest.TAG;
import static com.telnomex.InvoiceControllerTest.invoice;
import static com.telnomex.InvoiceControllerTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dominio.Invoice;

import java.util.Arrays;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class InformacionControllerTest {

    final WebSession web = WebSession.admin();

    @AfterAll
    static void deleteRows() {
        InvoiceControllerTest.deleteRows();
    }

    @Test
    void informationReadsTheStampedXmlAndKeepsTheLeyendas() {
        // Estado 1 with a saved XML: the certificate numbers and times expected below are not set
        // on the invoice, so load takes them from the XML, while estado 1 reads as Autorizada.
        Invoice stamped = invoice("1|X|101|1|14|6F3A2B1C|Alfa|1160|S|Factura", null);
        stamped.setXml(InvoiceControllerTest.XML);
        save(stamped);
        assertEquals(Map.of("numero_certificado_emisor", "00001000000203253367", "fecha_emision", "2026-03-14 10:22:05",
                "numero_certificado_sat", "00001000000202864530", "fecha_timbrado", "2026-03-14 10:23:41",
                "document", "Factura", "uuid", "6F3A2B1C", "leyendas", "", "estado", "Autorizada"), load("1"));

        // Saving leyendas by folio ERP must show up in the very next load.
        assertEquals(true, web.post("controllers/informacion/save.jsp", "folioerp", TAG + "1", "leyendas", "Pagare").get("success"));
        assertEquals("Pagare", load("1").get("leyendas"));
    }

    @Test
    void withoutXmlTheInformationIsNotAvailable() {
        // With no XML, uuid or document, each stamp field reads N/D, yet estado still comes from
        // state 2 as Cancelada and leyendas stays empty.
        save(invoice("2|X|102|2|14||Beta|1|N|", null));
        assertEquals(Map.of("numero_certificado_emisor", "N/D", "fecha_emision", "N/D", "numero_certificado_sat", "N/D",
                "fecha_timbrado", "N/D", "document", "N/D", "uuid", "N/D", "leyendas", "", "estado", "Cancelada"), load("2"));
    }

    @Test
    void aBrokenXmlOrAnUnknownFolioAnswersAMessage() {
        Invoice broken = invoice("3|X|103|1|14|U3|Gama|1|N|Factura", null);
        broken.setXml("<cfdi:Comprobante");
        save(broken);
        JSONObject answer = web.post("controllers/informacion/load.jsp", "folioerp", TAG + "3");
        assertEquals(Arrays.asList(false, "El XML de la factura no es valido"), Arrays.asList(answer.get("success"), answer.get("message")));

        // An unknown folio ERP gets the same refusal from both handlers, whether it is only loaded
        // or also carries leyendas to save.
        for (String handler : new String[] { "load", "save" }) {
            answer = web.post("controllers/informacion/" + handler + ".jsp", "folioerp", TAG + "none", "leyendas", "x");
            assertEquals(Arrays.asList(false, "No se encontro la factura"), Arrays.asList(answer.get("success"), answer.get("message")));
        }
    }

    private Map<?, ?> load(String folioErp) {
        return (Map<?, ?>) web.post("controllers/informacion/load.jsp", "folioerp", TAG + folioErp).get("data");
    }
}
