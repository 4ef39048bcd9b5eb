/*
 * Reads and writes the promissory-note (pagaré) template text, stored as a single named parameter.
 * load returns the stored text as "pagare"; save writes the posted text back and reports whether
 * the write succeeded.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.ParametrosActions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ConfigurarPagareController {
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            // The stored template comes back as text without any processing, under the key
            // "pagare".
            String pagare = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.LEYENDA_PAGARE);

            JSONObject data = new JSONObject();
            data.put("pagare", pagare);

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de obtener los datos del pagaré");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            // The text is passed on unchanged, which is null when the field is absent.
            String pagare = request.getParameter("pagare");

            boolean updated =
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.LEYENDA_PAGARE,  pagare,
                    "Plantilla del pagaré");

            // A false result from createOrUpdateParam and a database exception both answer with
            // success false, but each uses its own message.
            if( updated ) {
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se logro guardar el pagaré, intentelo nuevamente");
            }
        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de guardar el pagaré");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
