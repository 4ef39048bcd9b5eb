/*
 * Reads and writes three connector settings kept as named parameters: the file repository,
 * automatic printing and the stamping web service. load returns them as JSON, turning the stored
 * "S"/"N" print flag into a boolean. save takes form fields, turns the print field into "S" or
 * "N", and writes all three settings, succeeding only if each write reports success.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.ParametrosActions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ConectorController {
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            String repositorio = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.CONFIG_REPOSITORIO_ARCHIVOS);
            String impresion = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.CONFIG_IMPRESION_AUTOMATICA);
            String timbrado = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.TIMBRADO_WEBSERVICE);

            JSONObject data = new JSONObject();
            // Only a stored "S" reads as true; "N", an empty value or any other text gives false.
            data.put("impresion", impresion.equals("S"));
            data.put("repositorio", repositorio);
            data.put("timbrado", timbrado);

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de cargar los datos de configuración");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            String impresion = request.getParameter("impresion");
            // Both values are passed on exactly as received, which is null when a field is absent.
            String repositorio = request.getParameter("repositorio");
            String timbrado = request.getParameter("timbrado");

            // Checkbox semantics: the field's presence alone decides the flag, so impresion=false
            // is still stored as "S", and only a missing field gives "N".
            if( impresion == null ) {
                impresion = "N";
            } else {
                impresion = "S";
            }

            boolean updated =
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.CONFIG_IMPRESION_AUTOMATICA, impresion,
                            "Impresión automática {S, N}");
            // The non-short-circuit &= means all three writes run even after one fails. The answer
            // is success only if all three returned true, and writes that already succeeded are
            // not undone.
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.CONFIG_REPOSITORIO_ARCHIVOS, repositorio,
                            "Repositorio archivos");
            updated &=
                    ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.TIMBRADO_WEBSERVICE, timbrado,
                            "Web service del timbrado");

            if( updated ) {
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se logro guardar la configuración, intentelo nuevamente.");
            }
        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de guardar la configuración");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
