/*
 * Looks up, saves and deletes Usuario records by delegating to the shared DbManager instance,
 * exposed through the single enum constant INSTANCE. Every query goes through getListWithHQL,
 * which passes the HQL and optional named parameters to DbManager and copies the resulting
 * collection into a Usuario array. The lookups by name and by name plus password bind their
 * arguments as named parameters and return the first row, or null when nothing matches.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Usuario;

import java.util.HashMap;

public enum UsuarioActions {

	
	INSTANCE;
	
	public final static String PERFIL_ADMIN 		= "Administrador";
	public final static String PERFIL_FACTURACION 	= "Facturacion";
	public final static String PERFIL_CONSULTA 		= "Consulta";
	
	public Usuario[] getListWithHQL(String hql) {
		return getListWithHQL(hql, null);
	}

	public Usuario[] getListWithHQL(String hql, HashMap<String, Object> params)  {
		return DbManager.getInstance().getListWithHQL(hql, params).toArray(
				new Usuario[0]);
	}

	public Usuario[] getAll() {
		return getListWithHQL("from Usuario order by usuario desc");
	}
	
	public Usuario getById(Integer id) {
		return DbManager.getInstance().getById(Usuario.class, id);
	}
	
	public Usuario getByUsuario(String usuario) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("usuario", usuario);
		Usuario[] usuarios = getListWithHQL("from Usuario where usuario = :usuario",map);
		
		

		// If several rows share the name, only the first one the query returns is used; an empty
		// result gives null.
		if (usuarios.length>0)
			return usuarios[0];
		return null;
	}
	
	public Usuario getWithLogin(String usuario, String password) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("usuario", usuario);
		map.put("password", password);
		Usuario[] usuarios = getListWithHQL("from Usuario where usuario = :usuario and password = :password",map);
		

		if (usuarios.length>0)
			return usuarios[0];
		return null;
	}

	public boolean createOrUpdate(Usuario usuario)
	{
		return DbManager.getInstance().createOrUpdate(usuario);
	}

	public boolean delete(Usuario usuario) 
	{
		return DbManager.getInstance().delete(usuario);
	}


	
}
