/*
 * Handles the template requests: a table listing, creating a template from an uploaded zip,
 * replacing an existing template's content, deleting one, and streaming its preview bytes as a
 * PDF. Each JSON handler fills a JSONObject and turns DbErrorException and I/O failures into
 * success=false with a message. It then writes the reply with Controller.print and afterwards
 * calls Controller.closeOutput. Both save handlers copy the zipfile multipart item into a temp
 * file and let TemplateActions.loadFromFile fill the template from that path. They persist only
 * when it returns true, and the finally block deletes the temp file. Templates are looked up by
 * their formato value.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.TemplateActions;
import com.zenvetec.utils.MultipartHandler;

import dominio.Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;

public class PlantillaController {

    /**
     * Answers every template in a single page, with each row a one-element list holding the
     * formato. The sEcho value is sent back as an Integer. Non-numeric text there throws
     * NumberFormatException, which this method does not catch.
     */
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Template[] templates = TemplateActions.INSTANCE.getAll();

            if (request.getParameter("sEcho") != null) {
                jsonResponse.put("sEcho", new Integer(request.getParameter("sEcho")));
            }

            // No paging: start is 0, and the length and both totals are the number of templates.
            jsonResponse.put("iDisplayStart", 0);
            jsonResponse.put("iDisplayLength", templates.length);
            jsonResponse.put("iTotalRecords", templates.length);
            jsonResponse.put("iTotalDisplayRecords", templates.length);

            // Rows are lists rather than objects, so column order comes from the add order. With
            // three templates, aaData is [[f1],[f2],[f3]].
            ArrayList< ArrayList<String>> records = new ArrayList< ArrayList<String>>();
            for (Template template : templates) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(template.getFormato());
                records.add(row);
            }

            jsonResponse.put("aaData", records);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }

        // Writing happens after the try, so the table reply and the error reply go out the same
        // way. print always comes before closeOutput.
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Creates a template from two multipart items: the text item formato, decoded as UTF-8, and
     * the binary item zipfile. loadFromFile takes a path, so the bytes are first written to a temp
     * file. create runs only when loadFromFile reports true; otherwise the reply says the file may
     * not be valid.
     */
    public static void new_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        File zipFile = null;

        try {
            Template template = new Template();

            MultipartHandler handler = new MultipartHandler(request);

            String formato = handler.getItem("formato").getString("UTF8");

            template.setFormato(formato);

            // deleteOnExit is only a fallback. Once the file exists, the finally block deletes it
            // on every path, including when the write or loadFromFile throws.
            zipFile = File.createTempFile("plantilla", ".zip");
            zipFile.deleteOnExit();
            // try-with-resources closes the stream before loadFromFile reads the path, so every
            // byte is on disk by then.
            try (OutputStream output = new FileOutputStream(zipFile)) {
                IOUtils.write(handler.getItem("zipfile").get(), output);
            }

            if (TemplateActions.INSTANCE.loadFromFile(template, zipFile.getAbsolutePath())) {
                TemplateActions.INSTANCE.create(template);
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");
            }

            zipFile.delete();

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos");

        } catch (UnsupportedEncodingException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");

        } catch (IOException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");

        } finally {
            if (zipFile != null) zipFile.delete();
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Replaces the content of an existing template found by the formato request parameter. Unlike
     * new_save, the formato is not read from the multipart body and is not changed. An unknown
     * formato answers a message and skips the upload, which leaves zipFile null so the finally
     * block does nothing. Otherwise the flow matches new_save but ends in update instead of
     * create.
     */
    public static void edit_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        File zipFile = null;

        try {
            Template template = TemplateActions.INSTANCE.getById(request.getParameter("formato"));

            if (template == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No existe la plantilla solicitada");

            } else {
                MultipartHandler handler = new MultipartHandler(request);

                zipFile = File.createTempFile("plantilla", ".zip");
                zipFile.deleteOnExit();
                try (OutputStream output = new FileOutputStream(zipFile)) {
                    IOUtils.write(handler.getItem("zipfile").get(), output);
                }

                if (TemplateActions.INSTANCE.loadFromFile(template, zipFile.getAbsolutePath())) {
                    TemplateActions.INSTANCE.update(template);
                    jsonResponse.put("success", true);

                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos");

        } catch (UnsupportedEncodingException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");

        } catch (IOException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un error al guardar la plantilla, puede que el archivo no sea valido");

        } finally {
            if (zipFile != null) zipFile.delete();
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Deletes the template whose formato equals the request parameter. An unknown key answers a
     * message instead of calling delete.
     */
    public static void delete(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Template template = TemplateActions.INSTANCE.getById(request.getParameter("formato"));

            if (template == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No existe la plantilla solicitada");

            } else {
                TemplateActions.INSTANCE.delete(template);
                jsonResponse.put("success", true);
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Streams the stored preview bytes as application/pdf. Failures come back as HTTP status codes
     * rather than JSON: 404 for an unknown formato and 503 for a database error.
     */
    public static void get(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType("application/pdf");

        try {
            Template template = TemplateActions.INSTANCE.getById(request.getParameter("formato"));

            if (template == null) {
                try {
                    // An IOException from sendError is ignored so that closeOutput below still
                    // runs.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                } catch (IOException e) { /* ignore */ }

            } else {
                byte[] vistaPrevia = template.getVistaPrevia();
                Controller.print(response, vistaPrevia);
            }

        } catch (DbErrorException err) {
            try {
                response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            } catch (IOException e) { /* ignore */ }
        }

        // Runs on every path, including after sendError.
        Controller.closeOutput(response);
    }

}
