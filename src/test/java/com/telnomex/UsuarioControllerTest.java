/*
 * Takes a user through the user handlers: new_load offers the existing series, new_save creates
 * the user with one, load and edit_load show it, login proves the password, edit_save changes it
 * and delete removes it. A series is created directly beforehand, and both it and the user are
 * removed directly in finally, so they go even when a step fails.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvetec.e2500.dao.actions.SeriesActions;
import com.zenvetec.e2500.dao.actions.UsuarioActions;

import dominio.Serie;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class UsuarioControllerTest {

    @Test
    void usersAreCreatedListedEditedAndDeleted() {
        String name = "u" + System.nanoTime();
        Serie serie = new Serie();
        serie.setSerie(name);
        serie.setTipocfd(1);
        SeriesActions.INSTANCE.create(List.of(serie));
        WebSession admin = WebSession.admin();
        try {
            // A series the user does not have yet is offered unchecked.
            JSONArray offered = (JSONArray) admin.post("controllers/usuario/new_load.jsp").get("series");
            assertTrue(offered.contains(Map.of("name", name, "checked", false)));
            assertEquals(true, admin.post("controllers/usuario/new_save.jsp", "usuario", name, "nombre", "Ana", "pass", "secreto",
                    "perfil", "Consulta", "series[]", name).get("success"));
            JSONArray row = WebSession.row(admin.post("controllers/usuario/load.jsp"), name);
            // A row is blank, usuario, nombre, perfil, series and id, with id last.
            String id = (String) row.get(5);
            assertEquals(List.of("", name, "Ana", "Consulta", name, id), row);

            JSONObject form = admin.post("controllers/usuario/edit_load.jsp", "id", id);
            // The form data answers no password.
            assertEquals(Map.of("id", id, "usuario", name, "nombre", "Ana", "perfil", "Consulta"), form.get("data"));
            assertTrue(((JSONArray) form.get("series")).contains(Map.of("name", name, "checked", true)));
            assertEquals(true, new WebSession().post("controllers/auth/login.jsp", "usuario", name, "password", "secreto").get("success"));

            // An empty pass keeps the stored one; no series[] clears them.
            assertEquals(true, admin.post("controllers/usuario/edit_save.jsp", "id", id, "usuario", name, "nombre", "Eva", "pass", "",
                    "perfil", "Facturacion").get("success"));
            // The series column is now empty, and nombre and perfil are the new ones.
            assertEquals(List.of("", name, "Eva", "Facturacion", "", id), WebSession.row(admin.post("controllers/usuario/load.jsp"), name));
            assertEquals(true, new WebSession().post("controllers/auth/login.jsp", "usuario", name, "password", "secreto").get("success"));

            assertEquals(true, admin.post("controllers/usuario/delete.jsp", "id", id).get("success"));
            assertNull(WebSession.row(admin.post("controllers/usuario/load.jsp"), name));
        } finally {
            // Runs whether or not the test passed, so the user and series do not outlive it.
            UsuarioActions.INSTANCE.delete(UsuarioActions.INSTANCE.getByUsuario(name));
            SeriesActions.INSTANCE.delete(List.of(serie));
        }
    }
}
