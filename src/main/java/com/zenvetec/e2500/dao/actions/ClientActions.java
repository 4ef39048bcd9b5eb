/*
 * Single-instance enum of Client queries and writes over the shared DbManager. List queries are
 * paged twenty at a time by putting the offset and page size into the parameter map under
 * DbManager's PAGINA and POR_PAGINA keys, and free-text criteria match anywhere in the name or RFC
 * through LIKE patterns wrapped in percent signs.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Client;

import java.util.HashMap;
import java.util.List;

public enum ClientActions
{
   INSTANCE;

   public Client[] getListWithHQL(String hql)
   {
      // Passes an empty map, unlike the null used by CategoryActions.
      return getListWithHQL(hql, new HashMap<String, Object>());
   }

   public Client[] getListWithHQL(String hql, HashMap<String, Object> params)
   {
      return DbManager.getInstance().getListWithHQL(hql,params).toArray(new Client[0]);
   }

   public Client[] getAll()
   {
      return getListWithHQL("from Client order by name asc");
   }

   /**
    * A null criteria lists all clients by name but is still paged; otherwise a criteria of ab
    * becomes the pattern %ab% for both name and rfc.
    */
   public Client[] getByCriteria(String criteria, Integer offset)
   {
      HashMap<String, Object> map = new HashMap<>();
      map.put(DbManager.PAGINA, offset);
      map.put(DbManager.POR_PAGINA, 20);

      if(criteria == null)
         return getListWithHQL("from Client order by name asc", map);

      map.put("name","%"+criteria+"%");
      map.put("rfc", "%"+criteria+"%");
      return getListWithHQL("from Client where name Like :name OR rfc LIKE :rfc order by name asc", map);
   }

   /**
    * startsWith is a name prefix, so A gives A%; criteria then narrows within that prefix on name
    * or RFC.
    */
   public Client[] getNameStartWith(String startsWith,String criteria, Integer offset)
   {
      HashMap<String, Object> map = new HashMap<>();
      map.put("name",startsWith+"%");
      map.put(DbManager.PAGINA, offset);
      map.put(DbManager.POR_PAGINA, 20);

      if(criteria == null)
         return getListWithHQL("from Client where name LIKE :name order by name asc", map);

      map.put("cname", "%"+criteria+"%");
      map.put("rfc", "%"+criteria+"%");
      return getListWithHQL("from Client where name LIKE :name AND (name LIKE :cname OR rfc LIKE :rfc) order by name asc", map);
   }

   public Client getById(String id)
   {
      return DbManager.getInstance().getById(Client.class, id);
   }

   /**
    * Groups on the first character of name, giving one sorted entry per distinct initial.
    */
   public String[] getInicialesAlfabetico()
   {
      List<String> iniciales = DbManager.getInstance().getListWithHQL("select SUBSTRING(name,1,1) as n from Client "+
                                        "group by SUBSTRING(name,1,1) order by SUBSTRING(name,1,1) asc");
      return iniciales.toArray(new String[iniciales.size()]);
   }

   public Client[]getRFCStartWith(String startsWith)
   {
      HashMap<String, Object> map = new HashMap<>();
      map.put("rfc", startsWith+"%");
      return getListWithHQL("from Client where rfc like :rfc order by name asc", map);
   }

   public boolean create(Client cliente)
   {
      return DbManager.getInstance().create(cliente);
   }

   public boolean update(Client cliente)
   {

      return DbManager.getInstance().update(cliente);
   }

   public boolean createOrUpdate(Client cliente)
   {
      return DbManager.getInstance().createOrUpdate(cliente);
   }

   public boolean delete(Client cliente)
   {

      return DbManager.getInstance().delete(cliente);
   }


   /**
    * Exact RFC match; with several matching rows the first returned is used, and none gives null.
    */
   public Client getByRFC(String rfc)
   {
      HashMap<String, Object> map = new HashMap<>();
      map.put("rfc",rfc);
      Client[] clients = getListWithHQL("from Client where rfc = :rfc", map);
      if(clients.length > 0)
         return clients[0];
      return null;
   }

   /**
    * Counts matching rows and turns the count into a page total at twenty per page, rounding up:
    * 45 rows give ceil(45/20.0) = 3 pages. Only the clauses for the non-null arguments are added;
    * with both null every client is counted.
    */
   public Long getNumberOfPagesForFilter(String startWith, String criteria)
   {
      HashMap<String, Object> params = new HashMap<>();

      params.put("name", "%"+criteria+"%");
      params.put("rfc", "%"+criteria+"%");
      params.put("start", startWith+"%");

      StringBuilder builder = new StringBuilder();
      builder.append("from Client");
      
      if(criteria != null && startWith != null)
         builder.append(" where name like :start AND (rfc like :rfc OR name like :name)");
      if(criteria == null && startWith != null)
         builder.append(" where name like :start");
      if(criteria != null && startWith == null)
         builder.append(" where rfc like :rfc OR name like :name");
      
      String hql = builder.toString();
      hql = "select count(*) " + hql;

      Integer perPage = 20;

      List<Object> count = DbManager.getInstance().getListWithHQL(hql, params);
      if(count.size() > 0)
      {
         Long pages = (Long)count.get(0);
         if(perPage != null)
            pages = (long) Math.ceil(pages/(double)perPage);
         return pages;
      }
      // Returned when the count query yields no row.
      return new Long(0);
   }
}
