/*
 * Reads and writes settings by key, each call going straight to DbManager. A read is a primary-key
 * lookup that never returns null, and a write loads the row first, so an existing key is updated
 * and a new one inserted.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Parametro;

/**
 * Enum singleton over the key/value/description table of settings.
 */
public enum ParametrosActions
{
   INSTANCE;

   /**
    * The constant's text is the stored key, so changing it makes lookups miss rows saved under the
    * old text.
    */
   public final static String CONFIG_REPOSITORIO_ARCHIVOS = "CONFIG_REPOSITORIO_ARCHIVOS";
   public final static String CONFIG_IMPRESION_AUTOMATICA = "CONFIG_IMPRESION_AUTOMATICA";
   public final static String TIMBRADO_WEBSERVICE = "TIMBRADO_WEBSERVICE";
   public final static String LEYENDA_PAGARE = "LEYENDA_PAGARE";
   public final static String EMAIL_TIPO = "EMAIL_TIPO";
   public final static String EMAIL_HOST = "EMAIL_HOST";
   public final static String EMAIL_PORT = "EMAIL_PORT";
   public final static String EMAIL_CUENTA = "EMAIL_CUENTA";
   public final static String EMAIL_USUARIO = "EMAIL_USUARIO";
   public final static String EMAIL_PASS = "EMAIL_PASS";
   public final static String EMAIL_AUTH = "EMAIL_AUTH";
   public final static String EMAIL_SEGURA = "EMAIL_SEGURA";
   public final static String LEYENDA_CORREO = "LEYENDA_CORREO";
   public final static String FTP_HOST = "FTP_HOST";
   public final static String FTP_USER = "FTP_USER";
   public final static String FTP_PASS = "FTP_PASS";
   public final static String IMAGEN_LOGOTIPO = "IMAGEN_LOGOTIPO";
   public final static String IMAGEN_CEDULA = "IMAGEN_CEDULA";

   /**
    * The stored value, or "" when the key has no row or no value.
    */
   public String getParamOrEmpty(String key)
   {
      Parametro parametro = DbManager.getInstance().getById(Parametro.class, key);
      // A row whose value is null reads the same as a missing row, so callers cannot tell the two
      // apart.
      if (parametro == null || parametro.getValor() == null)
         return "";
      return parametro.getValor();
   }

   /**
    * Returns DbManager's success flag for the insert or update.
    */
   public boolean createOrUpdateParam(String key, String value, String description)
   {
      Parametro parametro = DbManager.getInstance().getById(Parametro.class, key);
      if (parametro == null)
      {
         parametro = new Parametro();
         parametro.setClave(key);
      }
      // Value and description are both overwritten, so passing a null description clears the
      // stored one.
      parametro.setValor(value);
      parametro.setDescripcion(description);
      // The key is the id, so calling again with the same key updates the row rather than adding a
      // second.
      return DbManager.getInstance().createOrUpdate(parametro);
   }
}
