/*
 * Serves user accounts: an unpaged table listing, data for the create and edit forms, saving new
 * and edited users through createOrUpdate, and deletion. Every handler answers JSON through
 * Controller.print and then Controller.closeOutput, mapping DbErrorException to success=false with
 * a message. The forms receive every series as a name with a checked flag. The client posts the
 * chosen names as series[] values, which become the user's series list. No reply here includes the
 * password, and on edit an empty pass keeps the stored one.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.SeriesActions;
import com.zenvetec.e2500.dao.actions.UsuarioActions;

import dominio.Serie;
import dominio.Usuario;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UsuarioController {

    /**
     * Each row holds six cells in fixed order: an empty cell, usuario, nombre, perfil, the
     * getSeries value and the id as a string.
     */
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Usuario[] usuarios = UsuarioActions.INSTANCE.getAll();

            if (request.getParameter("sEcho") != null) {
                jsonResponse.put("sEcho", new Integer(request.getParameter("sEcho")));
            }

            jsonResponse.put("iDisplayStart", 0);
            jsonResponse.put("iDisplayLength", usuarios.length);
            jsonResponse.put("iTotalRecords", usuarios.length);
            jsonResponse.put("iTotalDisplayRecords", usuarios.length);

            ArrayList< ArrayList<String>> records = new ArrayList< ArrayList<String>>();
            for (Usuario usuario : usuarios) {
                ArrayList<String> row = new ArrayList<String>();
                // Always an empty string, so each row's data starts at index 1 and the id ends up
                // at index 5.
                row.add("");
                row.add(usuario.getUsuario());
                row.add(usuario.getNombre());
                row.add(usuario.getPerfil());
                row.add(usuario.getSeries());
                row.add(usuario.getId() + "");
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
     * Prepares the create form by listing every series with checked false, since a new user has
     * none. The series array sits at the top level of the reply next to success, while data stays
     * an empty object.
     */
    public static void new_load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            JSONObject data = new JSONObject();

            Serie[] series = SeriesActions.INSTANCE.getAll();

            JSONArray jsonSeries = new JSONArray();
            for (Serie serie : series) {
                JSONObject jsonSerie = new JSONObject();
                jsonSerie.put("name", serie.getSerie());
                jsonSerie.put("checked", false);
                jsonSeries.add(jsonSerie);
            }

            jsonResponse.put("series", jsonSeries);

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Builds a fresh Usuario from the form and hands it to createOrUpdate. A false result is
     * reported as a failed save with a retry message, not as an exception.
     */
    public static void new_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            Usuario usuario = new Usuario();

            usuario.setNombre(request.getParameter("nombre"));
            usuario.setPassword(request.getParameter("pass"));
            usuario.setPerfil(request.getParameter("perfil"));
            usuario.setUsuario(request.getParameter("usuario"));
            // getParameterValues returns null when no series is checked, and that case stores an
            // empty list. For example, checking A and B posts series[]=A&series[]=B, which gives
            // the list [A, B].
            String[] series = request.getParameterValues("series[]");
            if (series != null) {
                // Arrays.asList is a fixed-size view of the array, so it is copied into a new
                // ArrayList, which is the type setSeriesArray takes.
                usuario.setSeriesArray(new ArrayList<String>(Arrays.asList(series)));
            } else {
                usuario.setSeriesArray(new ArrayList<String>());
            }

            boolean updated = UsuarioActions.INSTANCE.createOrUpdate(usuario);

            if (updated) {
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se logro guardar el usuario, intentelo nuevamente.");
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de guardar el usuario");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Returns the user's fields in data and, at the top level, every series with checked true when
     * its name is in the user's series list. The password is left out of the reply.
     */
    public static void edit_load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador del usuario");

            } else {
                JSONObject data = new JSONObject();
                Usuario usuario = UsuarioActions.INSTANCE.getById(new Integer(request.getParameter("id")));

                if (usuario != null) {
                    ArrayList<String> arraySeries = usuario.getSeriesArray();

                    data.put("id", usuario.getId() + "");
                    data.put("nombre", usuario.getNombre());

                    data.put("perfil", usuario.getPerfil());
                    data.put("usuario", usuario.getUsuario());

                    Serie[] series = SeriesActions.INSTANCE.getAll();

                    JSONArray jsonSeries = new JSONArray();
                    for (Serie serie : series) {
                        JSONObject jsonSerie = new JSONObject();
                        jsonSerie.put("name", serie.getSerie());
                        // Matching uses the name and List.contains. A stored name that matches no
                        // current series is simply not shown, and a name stored twice still yields
                        // one checked entry.
                        jsonSerie.put("checked", arraySeries.contains(serie.getSerie()));
                        jsonSeries.add(jsonSerie);
                    }

                    jsonResponse.put("series", jsonSeries);

                    jsonResponse.put("success", true);
                    jsonResponse.put("data", data);

                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se encontro el usuario");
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
     * Loads the user by id and overwrites nombre, perfil, usuario and the series from the request
     * before saving through createOrUpdate. A missing id parameter and an unknown id each answer
     * their own message.
     */
    public static void edit_save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador del usuario");

            } else {
                Usuario usuario = UsuarioActions.INSTANCE.getById(new Integer(request.getParameter("id")));

                if (usuario == null) {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se encontro el usuario");
                } else {
                    usuario.setNombre(request.getParameter("nombre"));
                    // An absent or empty pass keeps the existing password, so the edit form can be
                    // saved without typing it again.
                    String pass = request.getParameter("pass");
                    if (pass != null && !pass.isEmpty()) {
                        usuario.setPassword(pass);
                    }
                    usuario.setPerfil(request.getParameter("perfil"));
                    usuario.setUsuario(request.getParameter("usuario"));
                    String[] series = request.getParameterValues("series[]");
                    // With no series checked, this clears the series through setSeries(""). In the
                    // same case, new_save sets an empty list through setSeriesArray.
                    if (series == null) {
                        usuario.setSeries("");
                    } else {
                        usuario.setSeriesArray(new ArrayList<String>(Arrays.asList(series)));
                    }

                    // This is the same call new_save uses, but here the object came from getById
                    // rather than new Usuario().
                    boolean updated = UsuarioActions.INSTANCE.createOrUpdate(usuario);

                    if (updated) {
                        jsonResponse.put("success", true);
                    } else {
                        jsonResponse.put("success", false);
                        jsonResponse.put("message", "No se logro guardar el usuario, intentelo nuevamente.");
                    }
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de guardar el usuario");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Looks up the user by id and passes the result to UsuarioActions.delete. There is no separate
     * not-found message: the boolean from delete alone decides between success and the retry
     * message.
     */
    public static void delete(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            if (request.getParameter("id") == null) {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se recibio el identificador del usuario");

            } else {
                Usuario usuario = UsuarioActions.INSTANCE.getById(new Integer(request.getParameter("id")));
                boolean deleted = UsuarioActions.INSTANCE.delete(usuario);

                if (deleted) {
                    jsonResponse.put("success", true);
                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "No se logro borrar el usuario, intentelo nuevamente.");
                }
            }

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de borrar el usuario");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

}
