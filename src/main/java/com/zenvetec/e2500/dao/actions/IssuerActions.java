/*
 * Reads and saves the Issuer through Hibernate sessions opened directly from DbManager's
 * connection, each closed in a finally block.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Issuer;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public enum IssuerActions
{
   INSTANCE;

   public Issuer getIssuer()
   {

      Session session = null;
      try
      {
         session = DbManager.getInstance().getConnection().openSession();
         // Runs without a transaction; the first Issuer row is returned, already detached once
         // finally closes the session.
         List<Object> issuers = session.createQuery("from Issuer").list();
         if(issuers .size() > 0)
         {
            return (Issuer)issuers.get(0);
         }
      }
      finally
      {
         if (session != null)
            session.close();
      }
      return null;
   }

   /**
    * Returns false if saveOrUpdate or its commit throws and true otherwise. The session is closed
    * in both cases.
    */
   public boolean createOrUpdate(Issuer issuer)
   {

      Session session = null;
      try
      {
         session = DbManager.getInstance().getConnection().openSession();
         // saveOrUpdate inserts or updates the issuer depending on its identifier state, and only
         // commit makes the change durable.
         Transaction transaction = session.beginTransaction();
         session.saveOrUpdate(issuer);
         transaction.commit();
      }
      catch(Exception e)
      {
         return false;
      }
      finally
      {
         if (session != null)
            session.close();
      }
      return true;
   }
}
