/*
 * Reads every Certificado row and returns the first, or null when none exist; the query has no
 * ordering, so with several rows the pick is not fixed. Saving delegates to createOrUpdate.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Certificado;

import java.util.List;

public enum CertificadoActions
{
   INSTANCE;

   public Certificado getCertificado()
   {
      List<Certificado> certificados = DbManager.getInstance().getListWithHQL("from Certificado");
      if(certificados .size() > 0)
      {
         return certificados.get(0);
      }
      return null;
   }

   public boolean update(Certificado certificado)
   {
      return DbManager.getInstance().createOrUpdate(certificado);
   }

}
