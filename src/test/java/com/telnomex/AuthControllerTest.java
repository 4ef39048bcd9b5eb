/*
 * Checks login, logout and session handling through HTTP calls to the running server. Login must
 * answer whether user and password match and must issue a new session id, so a cookie from before
 * login stays logged out. After logout, JSON handlers answer needs-login and page handlers
 * redirect to /login.jsp. A perfil or series change made in the database during a session makes
 * the next request answer needs-reload once, after which requests work again.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zenvetec.e2500.dao.actions.UsuarioActions;

import dominio.Usuario;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class AuthControllerTest {

    @Test
    void loginAnswersWhetherUserAndPasswordMatch() {
        // Each WebSession starts with no cookies, so the two attempts cannot affect each other.
        JSONObject right = new WebSession().post("controllers/auth/login.jsp", "usuario", "admin", "password", "admin");
        assertEquals(true, right.get("success"));

        JSONObject wrong = new WebSession().post("controllers/auth/login.jsp", "usuario", "admin", "password", "nimda");
        assertEquals(false, wrong.get("success"));
        assertEquals("El usuario o la contraseña no coinciden", wrong.get("message"));
    }

    @Test
    void loginRenewsTheSessionSoAnIdFromBeforeItStaysLoggedOut() throws Exception {
        WebSession session = new WebSession();
        // The first unauthenticated request makes the server hand out a session cookie; only its
        // name=value part before ";" is kept so it can be sent back later.
        String before = session.send("controllers/categoria/load.jsp").headers().firstValue("Set-Cookie").get().split(";")[0];
        session.post("controllers/auth/login.jsp", "usuario", "admin", "password", "admin");
        // The same client is now logged in and gets the category grid.
        assertNotNull(session.post("controllers/categoria/load.jsp").get("aaData"));

        // A fresh HttpClient with no cookie store sends only the old cookie. If login had kept
        // that id, this request would be logged in.
        HttpRequest planted = HttpRequest.newBuilder(URI.create("http://localhost:" + WebSession.port()
                + "/controllers/categoria/load.jsp")).header("Cookie", before).build();
        assertEquals(true, WebSession.json(HttpClient.newHttpClient().send(planted, HttpResponse.BodyHandlers.ofByteArray()))
                .get("needs-login"));
    }

    @Test
    void afterLogoutGuardedHandlersAskForLoginOrRedirectToIt() {
        WebSession session = WebSession.admin();
        assertNotNull(session.post("controllers/categoria/load.jsp").get("aaData"));
        assertEquals(true, session.post("controllers/auth/logout.jsp").get("success"));

        JSONObject json = session.post("controllers/categoria/load.jsp");
        assertEquals(false, json.get("success"));
        assertEquals(true, json.get("needs-login"));
        // A page handler answers with a 302 redirect rather than JSON; the check compares only the
        // Location path.
        HttpResponse<byte[]> page = session.send("controllers/invoice/get_pdf.jsp");
        assertEquals(302, page.statusCode());
        assertEquals("/login.jsp", URI.create(page.headers().firstValue("Location").get()).getPath());
    }

    @Test
    void aChangedPerfilOrSeriesAsksForReload() {
        // nanoTime gives a user name no earlier run left behind.
        String name = "reload" + System.nanoTime();
        WebSession.admin().post("controllers/usuario/new_save.jsp", "usuario", name, "nombre", name, "pass", "pw", "perfil", "Consulta");
        // Loaded once so the test can change it in the database and delete it at the end.
        Usuario usuario = UsuarioActions.INSTANCE.getByUsuario(name);
        try {
            WebSession session = new WebSession();
            session.post("controllers/auth/login.jsp", "usuario", name, "password", "pw");
            assertNotNull(session.post("controllers/categoria/load.jsp").get("aaData"));

            // The change goes straight to the database while the session is open, so only the
            // server's per-request check can notice it.
            usuario.setPerfil("Facturacion");
            UsuarioActions.INSTANCE.createOrUpdate(usuario);
            assertEquals(true, session.post("controllers/categoria/load.jsp").get("needs-reload"));
            // A second request after needs-reload gets data, so the flag is answered once and does
            // not lock the session out.
            assertNotNull(session.post("controllers/categoria/load.jsp").get("aaData"));

            usuario.setSeries("X" + name);
            UsuarioActions.INSTANCE.createOrUpdate(usuario);
            assertEquals(true, session.post("controllers/categoria/load.jsp").get("needs-reload"));
        } finally {
            // Runs even when an assertion fails, so no test user stays behind.
            UsuarioActions.INSTANCE.delete(usuario);
        }
    }
}
