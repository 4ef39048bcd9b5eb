package com.zenvetec.e2500.dao;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.exception.JDBCConnectionException;
import org.hibernate.query.Query;

/**
 * Singleton over the one Hibernate SessionFactory, built from hibernate.cfg.xml. Every call opens
 * its own session and closes it, so the entities it returns are detached. A database that can't be
 * reached surfaces as DbErrorException.
 */
public class DbManager
{
   /**
    * The parameter keys that page a query instead of binding a value: the page number, from 0,
    * and the rows a page holds.
    */
   public static final String PAGINA = "__PAGINA__";
   public static final String POR_PAGINA = "__POR_PAGINA__";

   private static DbManager instance;

   private final SessionFactory sessionFactory;

   private DbManager()
   {
      try
      {
         sessionFactory = new Configuration().configure().buildSessionFactory();
      }
      catch (RuntimeException e)
      {
         throw new DbErrorException("No se logro iniciar la conexión a la base de datos: " + e.getMessage());
      }
   }

   public static synchronized DbManager getInstance()
   {
      if (instance == null)
         instance = new DbManager();
      return instance;
   }

   public SessionFactory getConnection()
   {
      return sessionFactory;
   }

   public <T> List<T> getListWithHQL(String hql)
   {
      return getListWithHQL(hql, null);
   }

   /**
    * Binds only the named parameters that the query declares, a collection as a parameter list.
    * With both paging keys in params, only that page of the result is returned.
    */
   @SuppressWarnings("unchecked")
   public <T> List<T> getListWithHQL(String hql, HashMap<String, Object> params)
   {
      Session session = null;
      try
      {
         session = sessionFactory.openSession();
         Query<T> query = session.createQuery(hql);
         if (params != null)
         {
            for (String name : query.getParameterMetadata().getNamedParameterNames())
            {
               Object value = params.get(name);
               if (value instanceof Collection)
                  query.setParameterList(name, (Collection<Object>) value);
               else
                  query.setParameter(name, value);
            }
            Integer pagina = (Integer) params.get(PAGINA);
            Integer porPagina = (Integer) params.get(POR_PAGINA);
            if (pagina != null && porPagina != null && porPagina > 0)
            {
               query.setFirstResult(pagina * porPagina);
               query.setMaxResults(porPagina);
            }
         }
         return query.list();
      }
      catch (RuntimeException e)
      {
         throw isConnectionError(e) ? toDbError(e) : e;
      }
      finally
      {
         if (session != null)
            session.close();
      }
   }

   public <T> T getById(Class<T> type, Serializable id)
   {
      Session session = null;
      try
      {
         session = sessionFactory.openSession();
         return session.get(type, id);
      }
      catch (RuntimeException e)
      {
         throw isConnectionError(e) ? toDbError(e) : e;
      }
      finally
      {
         if (session != null)
            session.close();
      }
   }

   public boolean create(Object entity)
   {
      return write(entity, Write.CREATE);
   }

   public boolean update(Object entity)
   {
      return write(entity, Write.UPDATE);
   }

   public boolean delete(Object entity)
   {
      return write(entity, Write.DELETE);
   }

   public boolean createOrUpdate(Object entity)
   {
      return write(entity, Write.CREATE_OR_UPDATE);
   }

   private enum Write
   {
      CREATE, UPDATE, DELETE, CREATE_OR_UPDATE
   }

   /**
    * Runs one write in its own transaction. A write that the database refuses is rolled back and
    * answers false; a lost connection throws DbErrorException.
    */
   private boolean write(Object entity, Write write)
   {
      if (entity == null)
         return false;
      Session session = null;
      Transaction transaction = null;
      try
      {
         session = sessionFactory.openSession();
         transaction = session.beginTransaction();
         switch (write)
         {
            case CREATE: session.save(entity); break;
            case UPDATE: session.update(entity); break;
            case DELETE: session.delete(entity); break;
            case CREATE_OR_UPDATE: session.saveOrUpdate(entity); break;
         }
         transaction.commit();
         return true;
      }
      catch (RuntimeException e)
      {
         if (transaction != null && transaction.isActive())
         {
            try
            {
               transaction.rollback();
            }
            catch (RuntimeException ignored)
            {
            }
         }
         if (isConnectionError(e))
            throw toDbError(e);
         e.printStackTrace();
         return false;
      }
      finally
      {
         if (session != null)
            session.close();
      }
   }

   private static boolean isConnectionError(Throwable e)
   {
      for (Throwable cause = e; cause != null; cause = cause.getCause())
      {
         if (cause instanceof JDBCConnectionException)
            return true;
         // SQLSTATE class 08 is a connection exception.
         if (cause instanceof SQLException && ((SQLException) cause).getSQLState() != null
                 && ((SQLException) cause).getSQLState().startsWith("08"))
            return true;
      }
      return false;
   }

   private static DbErrorException toDbError(RuntimeException e)
   {
      if (e instanceof DbErrorException)
         return (DbErrorException) e;
      DbErrorException error = new DbErrorException(e.getMessage());
      error.initCause(e);
      return error;
   }
}
