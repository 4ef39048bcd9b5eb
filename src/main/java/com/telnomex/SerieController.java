/*
 * Serves series records with a table listing, create, load-for-edit, update and delete, each
 * answering JSON through Controller.print and then Controller.closeOutput. The client sends a
 * documento value, and TipoDocumentosSingleton.getDocumento maps it to an entry whose id is stored
 * in tipocfd. Listings and the edit form show that entry's description. When direccion_emision is
 * present, the ten issuing-address fields are all taken from the request; when it is absent, they
 * are all set to empty strings. SeriesActions create, update and delete take lists, so each single
 * series is wrapped with Arrays.asList.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.SeriesActions;
import com.zenvetec.e2500.dao.actions.TipoDocumentosSingleton;
import com.zenvetec.utils.StringUtils;

import dominio.Serie;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class SerieController {

    /**
     * Returns every series unpaged, each row being [serie, document description, id as text]. As
     * in the other listings, only DbErrorException becomes an error reply.
     */
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Serie[] series = SeriesActions.INSTANCE.getAll();

            if (request.getParameter("sEcho") != null) {
                jsonResponse.put("sEcho", new Integer(request.getParameter("sEcho")));
            }

            jsonResponse.put("iDisplayStart", 0);
            jsonResponse.put("iDisplayLength", series.length);
            jsonResponse.put("iTotalRecords", series.length);
            jsonResponse.put("iTotalDisplayRecords", series.length);

            ArrayList< ArrayList<String>> records = new ArrayList< ArrayList<String>>();
            for (Serie serie : series) {
                ArrayList<String> row = new ArrayList<String>();
                row.add(serie.getSerie());
                // Here getDocumento receives the stored tipocfd. The save handlers instead pass
                // the raw documento parameter and keep the id of the entry it returns.
                row.add(TipoDocumentosSingleton.INSTANCE.getDocumento(serie.getTipocfd()).getDescripcion());
                // Appending "" turns the id into a String, because every cell of a row must be a
                // String.
                row.add(serie.getId() + "");
                records.add(row);
            }

            jsonResponse.put("aaData", records);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Builds a new Serie from request parameters and stores it. success is true as soon as create
     * returns without a DbErrorException.
     */
    public static void new_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Serie serie = new Serie();

            serie.setSerie(request.getParameter("serie"));
            // Only the id of the matched document entry is kept on the series, not the documento
            // text itself.
            serie.setTipocfd(TipoDocumentosSingleton.INSTANCE.getDocumento(request.getParameter("documento")).getId());

            // direccion_emision works like a checkbox: only its presence matters, not its value.
            // When it is absent, each address field is stored as an empty string, not null, so
            // edit_load later finds them all empty.
            if (request.getParameter("direccion_emision") != null) {
                serie.setCalle(request.getParameter("calle"));
                serie.setColonia(request.getParameter("colonia"));
                serie.setCp(request.getParameter("cp"));
                serie.setEstado(request.getParameter("estado"));
                serie.setLocalidad(request.getParameter("localidad"));
                serie.setMunicipio(request.getParameter("municipio"));
                serie.setNumExterior(request.getParameter("num_ext"));
                serie.setNumInterior(request.getParameter("num_int"));
                serie.setPais(request.getParameter("pais"));
                serie.setReferencia(request.getParameter("referencia"));
            } else {
                serie.setCalle("");
                serie.setColonia("");
                serie.setCp("");
                serie.setEstado("");
                serie.setLocalidad("");
                serie.setMunicipio("");
                serie.setNumExterior("");
                serie.setNumInterior("");
                serie.setPais("");
                serie.setReferencia("");
            }

            // create takes a list, so the single series goes in as a one-element list.
            SeriesActions.INSTANCE.create(Arrays.asList(serie));

            jsonResponse.put("success", true);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de guardar la serie");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Sends a series back under the same names the save handlers read (serie, documento,
     * direccion_emision, calle, num_ext and the rest). A form filled from this reply can therefore
     * be posted straight to edit_save. documento carries the description, which edit_save passes
     * back into getDocumento.
     */
    public static void edit_load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador de la serie");

            } else {
                JSONObject data = new JSONObject();
                // new Integer parses the id. Non-numeric text throws NumberFormatException, which
                // is not caught here.
                Serie serie = SeriesActions.INSTANCE.getById(new Integer(request.getParameter("id")));

                if (serie != null) {
                    data.put("id", serie.getId() + "");
                    data.put("serie", serie.getSerie());
                    data.put("documento", TipoDocumentosSingleton.INSTANCE.getDocumento(serie.getTipocfd()).getDescripcion());

                    // The flag is not stored on the series. It is recomputed each time from the
                    // ten address fields, and the fields are added to data only when it is true.
                    boolean direccionEmision = StringUtils.anyIsNotNullOrEmpty(serie.getCalle(), serie.getColonia(), serie.getCp(),
                            serie.getEstado(), serie.getLocalidad(), serie.getMunicipio(), serie.getNumExterior(),
                            serie.getNumInterior(), serie.getPais(), serie.getReferencia());
                    // The value is the string direccion_emision when the flag is on and the
                    // boolean false when it is off, so the key is always present.
                    data.put("direccion_emision", (direccionEmision ? "direccion_emision" : false));

                    if (direccionEmision) {
                        data.put("calle", serie.getCalle());
                        data.put("colonia", serie.getColonia());
                        data.put("cp", serie.getCp());
                        data.put("estado", serie.getEstado());
                        data.put("localidad", serie.getLocalidad());
                        data.put("municipio", serie.getMunicipio());
                        data.put("num_ext", serie.getNumExterior());
                        data.put("num_int", serie.getNumInterior());
                        data.put("pais", serie.getPais());
                        data.put("referencia", serie.getReferencia());
                    }

                    jsonResponse.put("success", true);
                    jsonResponse.put("data", data);

                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se encontro la serie");
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Loads the series by id, then overwrites serie, tipocfd and all ten address fields from the
     * request under the same rules as new_save, and passes it to update. A missing id parameter
     * and an unknown id each get their own message, and storage is left untouched.
     */
    public static void edit_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador de la serie");

            } else {
                Serie serie = SeriesActions.INSTANCE.getById(new Integer(request.getParameter("id")));

                if (serie != null) {
                    serie.setSerie(request.getParameter("serie"));
                    serie.setTipocfd(TipoDocumentosSingleton.INSTANCE.getDocumento(request.getParameter("documento")).getId());

                    // Unchecking the flag clears a stored address, because all ten fields are
                    // overwritten with empty strings.
                    if (request.getParameter("direccion_emision") != null) {
                        serie.setCalle(request.getParameter("calle"));
                        serie.setColonia(request.getParameter("colonia"));
                        serie.setCp(request.getParameter("cp"));
                        serie.setEstado(request.getParameter("estado"));
                        serie.setLocalidad(request.getParameter("localidad"));
                        serie.setMunicipio(request.getParameter("municipio"));
                        serie.setNumExterior(request.getParameter("num_ext"));
                        serie.setNumInterior(request.getParameter("num_int"));
                        serie.setPais(request.getParameter("pais"));
                        serie.setReferencia(request.getParameter("referencia"));
                    } else {
                        serie.setCalle("");
                        serie.setColonia("");
                        serie.setCp("");
                        serie.setEstado("");
                        serie.setLocalidad("");
                        serie.setMunicipio("");
                        serie.setNumExterior("");
                        serie.setNumInterior("");
                        serie.setPais("");
                        serie.setReferencia("");
                    }

                    // update also takes a list, so this is a one-element list.
                    SeriesActions.INSTANCE.update(Arrays.asList(serie));

                    jsonResponse.put("success", true);

                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se encontro la serie");
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de guardar la serie");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Looks up the series by id and deletes it as a one-element list; an id that matches no series
     * answers a message.
     */
    public static void delete(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador de la serie");

            } else {
                // The lookup runs before delete, so an unknown id is reported with its own message
                // instead of reaching SeriesActions.delete.
                Serie serie = SeriesActions.INSTANCE.getById(new Integer(request.getParameter("id")));
                if (serie == null) {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se encontro la serie");
                } else {
                    SeriesActions.INSTANCE.delete(Arrays.asList(serie));
                    jsonResponse.put("success", true);
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de borrar la serie");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

}
