/*
 * Reads and writes the FTP settings held as three stored parameters: host, user and password. load
 * returns them, with an enabled marker derived from whether the host is non-empty. save stores the
 * posted values and clears the host when the enabled field is absent, so an empty host is how
 * "disabled" persists between the two methods. Both always reply with a JSON success flag and
 * close the output.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.ParametrosActions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class FtpController 
{
    public static void load(final HttpServletRequest request, final HttpServletResponse response) 
    {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final String host = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.FTP_HOST);
            final String user = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.FTP_USER);
            final String pass = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.FTP_PASS);
            final JSONObject data = new JSONObject();
            // Enabled is not stored separately: a non-empty host gives "ftp_enabled" and an empty
            // host gives an empty string.
            data.put("enabled", !host.equals("") ? "ftp_enabled" : "");
            data.put("host", host);
            data.put("user", user);
            data.put("pass", pass);
            jsonResponse.put("success", true);
            jsonResponse.put("data", data);
        }
        catch (DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos del FTP");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
    
    public static void save(final HttpServletRequest request, final HttpServletResponse response) 
    {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final String enabled = request.getParameter("enabled");
            String host = request.getParameter("host");
            final String user = request.getParameter("user");
            final String pass = request.getParameter("pass");
            // An absent enabled field saves an empty host, which load then reports as disabled;
            // user and password are still saved.
            if (enabled == null) 
            {
                host = "";
            }
            boolean updated = ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.FTP_HOST, host, "Servidor FTP");
            // The &= operator does not short-circuit, so all three parameters are written even
            // after one fails, and success requires all three calls to return true.
            updated &= ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.FTP_USER, user, "Usuario de la cuenta FTP");
            updated &= ParametrosActions.INSTANCE.createOrUpdateParam(ParametrosActions.FTP_PASS, pass, "Contraseña de la cuenta FTP");
            if (updated) 
            {
                jsonResponse.put("success", true);
            }
            else 
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se logro guardar la configuración FTP, intentelo nuevamente.");
            }
        }
        catch (DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de guardar la configuración del FTP");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
