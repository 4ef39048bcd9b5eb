package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Certificado;

import java.util.List;

import org.hibernate.Session;

public enum CertificadoActions
{
   INSTANCE;

   /**
    * Returns the first Certificado row, or null when the table is empty. The query has no
    * ordering.
    */
   public Certificado getCertificado()
   {
      Session session = null;
      try
      {
         List<Object> certificados = DbManager.getInstance().getListWithHQL("from Certificado");
         if(certificados .size() > 0)
         {
            Certificado cert = (Certificado)certificados.get(0);
            return cert;
         }
         return null;
      }
      finally
      {
         if (session != null)
            session.close();
      }
   }

   /**
    * Returns DbManager's success flag for the insert or update.
    */
   public boolean update(Certificado certificado)
   {
      return DbManager.getInstance().createOrUpdate(certificado);
   }

}
