/*
 * JSON endpoints for login, logout and session checks, all delegating to Auth, which keeps the
 * logged-in Usuario as an HTTP session attribute. login and logout report success or a database
 * error. verify and redirectIfNotAuth act as guards for other handlers. Except for
 * redirectIfNotAuth, every response that is written goes through Controller.print followed by
 * Controller.closeOutput.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.utils.Auth;

import dominio.Usuario;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class AuthController {
	public static void login(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		try {
			String username = request.getParameter("usuario");
			String password = request.getParameter("password");
			
			// A null user means the credentials did not match. On a match, Auth invalidates the
			// old session and stores the user in a new one. Only DbErrorException is caught, so
			// any other failure propagates without a JSON reply.
			Usuario usuario = Auth.auth(request, response,username,password);
			
			if(usuario==null){
				jsonResponse.put("success", false);
				jsonResponse.put("message","El usuario o la contraseña no coinciden");
			}else{
				jsonResponse.put("success", true);
			}
		} catch (DbErrorException err) {
			jsonResponse.put("success", false);
			jsonResponse.put("message","Se perdio la conexión a la base de datos al tratar de cargar los datos de configuración");
		}
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
	
	public static void logout(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		try {
			// Logout only clears the session attribute and keeps the session itself.
			Auth.logout(request, response);
			jsonResponse.put("success", true);
		}catch (DbErrorException err) {
			jsonResponse.put("success", false);
			jsonResponse.put("message","Se perdio la conexión a la base de datos al tratar de cargar los datos de configuración");
		}
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
	
	/**
	 * Writes a json with a "needs-login" parameter if the user is not authenticated, or with a
	 * "needs-reload" parameter if the user changed; writes nothing otherwise
	 */
	public static void verify(HttpServletRequest request, HttpServletResponse response){
		// Authentication is checked first, so needsReload only runs for a logged-in user.
		// needsReload may itself log the user out if the record is gone, giving needs-reload now
		// and needs-login on the next call. The caller learns nothing from the return, only from
		// whether output was written.
		if(!Auth.isAuth(request,response)){
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("success", false);
			jsonResponse.put("needs-login",true);
			jsonResponse.put("message","Necesita estar autenticado para procesar su petición");
			Controller.print(response,jsonResponse.toJSONString());
			Controller.closeOutput(response);
		}else if(Auth.needsReload(request,response)){
			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("success", false);
			jsonResponse.put("needs-reload",true);
			jsonResponse.put("message","Se requiere actualizar la página por cambios en su usuario");
			Controller.print(response,jsonResponse.toJSONString());
			Controller.closeOutput(response);
		}
	}
	/**
	 * Returns true after redirecting to login.jsp, telling the caller to stop handling the
	 * request. If sendRedirect throws IOException, the trace is printed and false is returned.
	 */
	public static boolean redirectIfNotAuth(HttpServletRequest request, HttpServletResponse response){
		if(!Auth.isAuth(request,response)){
			try {
				response.sendRedirect(request.getContextPath() + "/login.jsp");
				Controller.closeOutput(response);
				return true;//ShouldRedirect
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;//Shouldn't redirect
		
	}
}
