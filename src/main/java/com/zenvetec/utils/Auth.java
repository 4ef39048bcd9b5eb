package com.zenvetec.utils;

import com.zenvetec.e2500.dao.actions.UsuarioActions;

import dominio.Usuario;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Auth {
	private static final String SESSION_AUTH_KEY = "SESSION_AUTH_KEY";
	
	public static boolean isAuth(HttpServletRequest request, HttpServletResponse response){
		Usuario usuario = getCurrentUser(request, response);
		if(usuario!=null){
			return true;
		}
		return false;
	}

	public static Usuario getCurrentUser(HttpServletRequest request, HttpServletResponse response) {
		return ((Usuario)request.getSession().getAttribute(SESSION_AUTH_KEY));
	}

	public static Usuario auth(HttpServletRequest request, HttpServletResponse response, String username, String password) {
		Usuario usuario = UsuarioActions.INSTANCE.getWithLogin(username,password);
		if(usuario!=null){
			// A new session on login, so an id known before it is worth nothing after it
			request.getSession().invalidate();
			request.getSession(true).setAttribute(SESSION_AUTH_KEY,usuario);
		}
		return usuario;
	}

	public static void logout(HttpServletRequest request, HttpServletResponse response) {
		request.getSession().setAttribute(SESSION_AUTH_KEY,null);
	}

	public static boolean needsReload(HttpServletRequest request, HttpServletResponse response) {
		Usuario usuario = getCurrentUser(request, response);
		if(usuario!=null){
			Usuario updatedUser = UsuarioActions.INSTANCE.getById(usuario.getId());
			if(updatedUser==null){
				logout(request,response);//If we require to reload and there is no user, the user was deleted
				return true;
			}else{
				//If the found user != current user then its cached in the session
				if(!updatedUser.getSeries().equals(usuario.getSeries())){
					request.getSession().setAttribute(SESSION_AUTH_KEY,updatedUser);
					return true;
				}
				if(!updatedUser.getPerfil().equals(usuario.getPerfil())){
					request.getSession().setAttribute(SESSION_AUTH_KEY,updatedUser);
					return true;
				}
			}
		}
		return false;
	}
	
}
