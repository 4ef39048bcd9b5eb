package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class AuthControllerTest {

    @Test
    void loginAnswersWhetherUserAndPasswordMatch() {
        JSONObject right = new WebSession().post("controllers/auth/login.jsp", "usuario", "admin", "password", "admin");
        assertEquals(true, right.get("success"));

        JSONObject wrong = new WebSession().post("controllers/auth/login.jsp", "usuario", "admin", "password", "nimda");
        assertEquals(false, wrong.get("success"));
        assertEquals("El usuario o la contraseña no coinciden", wrong.get("message"));
    }
}
