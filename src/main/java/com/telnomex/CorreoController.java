/*
 * Reads and writes the outgoing mail settings and the mail body text, which are kept as nine named
 * parameters. load fetches each one and returns them under short keys. save takes the same nine
 * form fields and writes them one by one, reporting success only when every write succeeds. The
 * JSON keys in load match the request parameter names save reads, so a form filled from load can
 * be posted back as it is.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.ParametrosActions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class CorreoController {
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            String tipo = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_TIPO);
            String host = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_HOST);
            String port= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_PORT);
            String cuenta= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_CUENTA);
            String usuario= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_USUARIO);
            String pass= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_PASS);
            String auth= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_AUTH);
            String segura= ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_SEGURA);
            // All nine values are read with getParamOrEmpty and returned as text; auth and segura
            // are not turned into booleans, unlike the print flag in ConectorController.
            String leyenda = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.LEYENDA_CORREO);

            JSONObject data = new JSONObject();
            data.put("tipo", tipo);
            data.put("host", host);
            data.put("port",  port);
            data.put("cuenta", cuenta);
            data.put("usuario", usuario);
            // The stored mail password is included in the payload exactly as it was read.
            data.put("pass", pass);
            data.put("auth", auth);
            data.put("segura", segura);
            data.put("leyenda", leyenda);

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de obtener los datos del correo");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            // Absent fields arrive as null and are passed on as null. port is not checked to be a
            // number, and auth and segura are not checked against any set of values.
            String tipo = request.getParameter("tipo");
            String host = request.getParameter("host");
            String port= request.getParameter("port");
            String cuenta= request.getParameter("cuenta");
            String usuario= request.getParameter("usuario");
            String pass= request.getParameter("pass");
            String auth= request.getParameter("auth");
            String segura= request.getParameter("segura");
            String leyenda= request.getParameter("leyenda");

            // Each write's result is combined with &=, which does not short-circuit, so every one
            // of the nine writes runs even after an earlier one fails.
            boolean updated =
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_TIPO, tipo,
                            "Tipo de servidor de correo");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_HOST, host,
                            "Servidor de correo saliente");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_PORT,  port,
                            "Puerto servidor SMTP");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_CUENTA,  cuenta,
                            "Cuenta correo electrónico");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_USUARIO,  usuario,
                            "Usuario correo electrónico");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_PASS, pass,
                            "Contraseña correo electrónico");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_AUTH, auth,
                            "Autenticación de correo");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.EMAIL_SEGURA, segura,
                            "Uso de TLS o SSL");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.LEYENDA_CORREO, leyenda,
                            "Texto de correo");

            // A failure in any single write answers with success false, while settings written
            // before or after it keep their new values.
            if( updated ) {
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se logro guardar la configuración del correo, intentelo nuevamente");
            }
        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de guardar los datos del correo");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
