/*
 * Checks both licence-activation handlers with the test rfc: the online check answers that no
 * licence was found, and an uploaded licence text is refused. Each answer is exactly success false
 * with a message that names the rfc.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ActivationControllerTest {

    @Test
    void noLicenceIsFoundOrAccepted() {
        // Runs as a logged-in admin, since the activation handlers are called only with a session.
        WebSession admin = WebSession.admin();
        assertEquals(Map.of("success", false, "message", "No se encontro la licencia para: AAA010101AAA"),
                admin.post("controllers/activation/verify_internet.jsp", "rfc", "AAA010101AAA"));
        assertEquals(Map.of("success", false, "message", "La licencia no es valida para: AAA010101AAA"),
                admin.multipart("controllers/activation/verify_file.jsp", "rfc", "AAA010101AAA", "license", "LICENCIA"));
    }
}
