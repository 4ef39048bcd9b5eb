/*
 * Checks the template handlers: new_save and edit_save take a zip whose PDF entry becomes the
 * template of a formato, get.jsp serves that PDF, load lists formatos and delete removes one. Each
 * test uses a formato unique to it and deletes it afterwards through TemplateActions.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvetec.e2500.dao.actions.TemplateActions;

import dominio.Template;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlantillaControllerTest {

    private static final String REFUSED = "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido";

    private final WebSession session = WebSession.admin();
    /**
     * Non-ASCII and a space, so formato must survive both form fields and the query string.
     */
    private final String formato = "Año " + System.nanoTime();
    /**
     * URLEncoder writes a space as +, which is replaced by its percent form %20.
     */
    private final String query = "?formato=" + URLEncoder.encode(formato, StandardCharsets.UTF_8).replace("+", "%20");

    @AfterEach
    void deleteTemplate() {
        Template template = TemplateActions.INSTANCE.getById(formato);
        if (template != null) {
            TemplateActions.INSTANCE.delete(template);
        }
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            // Written in the platform's default charset.
            zip.write(text.getBytes());
        }
        return bytes.toByteArray();
    }

    private JSONObject newSave(byte[] zipfile) {
        return session.multipart("controllers/plantilla/new_save.jsp", "formato", formato, "zipfile", zipfile);
    }

    private JSONObject editSave(byte[] zipfile) {
        return session.multipart("controllers/plantilla/edit_save.jsp" + query, "zipfile", zipfile);
    }

    private HttpResponse<byte[]> get() {
        return session.send("controllers/plantilla/get.jsp" + query);
    }

    @Test
    void templateIsSavedListedShownReplacedAndDeleted() throws IOException {
        assertEquals(true, newSave(zip("vista.pdf", "%PDF uno")).get("success"));
        // Each load row is a one-element list holding the formato.
        assertTrue(((List<?>) session.post("controllers/plantilla/load.jsp").get("aaData")).contains(List.of(formato)));
        assertEquals("%PDF uno", new String(get().body()));

        // A PDF inside a folder and with an upper-case extension is still taken as the template.
        assertEquals(true, editSave(zip("formato/otra.PDF", "%PDF dos")).get("success"));
        assertEquals("%PDF dos", new String(get().body()));

        assertEquals(true, session.post("controllers/plantilla/delete.jsp", "formato", formato).get("success"));
        assertEquals(404, get().statusCode());
    }

    @Test
    void aZipWithoutPdfOrAFileThatIsNoZipIsRefused() throws IOException {
        assertEquals(REFUSED, newSave(zip("leeme.txt", "sin pdf")).get("message"));
        assertEquals(REFUSED, newSave("no es zip".getBytes()).get("message"));
        // Neither refused upload stored anything.
        assertEquals(404, get().statusCode());

        // Its answer is not checked here; the get below proves the save.
        newSave(zip("vista.pdf", "%PDF uno"));
        // A refused edit keeps the PDF already stored.
        assertEquals(REFUSED, editSave(zip("leeme.txt", "sin pdf")).get("message"));
        assertEquals("%PDF uno", new String(get().body()));
    }
}
