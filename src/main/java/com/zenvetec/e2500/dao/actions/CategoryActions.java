/*
 * Single-instance enum that turns Category queries and batch writes into calls on the shared
 * DbManager, copying each query result list into a Category array.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Category;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public enum CategoryActions
{
   INSTANCE;

   public Category[] getListWithHQL(String hql)
   {
      // Passes null rather than an empty map as the parameter set.
      return getListWithHQL(hql,null);
   }

   public Category[] getListWithHQL(String hql, HashMap<String, Object> params)
   {
      return DbManager.getInstance().getListWithHQL(hql,params).toArray(new Category[0]);
   }

   public Category[] getAll()
   {
      return getListWithHQL("from Category order by name asc");
   }

   public Category[] getAllActive()
   {
      return getListWithHQL("from Category where active=True order by name asc");
   }

   public Category getById(Integer id)
   {
      return DbManager.getInstance().getById(Category.class, id);
   }

   /**
    * The array is wrapped as a list and bound to :ids, so one query fetches all the given ids.
    */
   public Category[] getById(Integer[] id)
   {
      HashMap<String, Object> params = new HashMap<>();
      params.put("ids", Arrays.asList(id));
      return getListWithHQL("from Category where id in (:ids) ",params);
   }

   /**
    * Issues one DbManager call per element and discards each call's result; an empty list does
    * nothing.
    */
   public void delete(List<Category> toDelete)
   {
      for(Category category : toDelete)
      {
         DbManager.getInstance().delete(category);
      }
   }

   /**
    * Same per-element loop as delete, calling update for each category.
    */
   public void update(List<Category> toUpdate)
   {
      for(Category category : toUpdate)
      {
         DbManager.getInstance().update(category);
      }
   }

   /**
    * Same per-element loop, calling create for each category.
    */
   public void create(List<Category> toCreate)
   {
      for(Category category : toCreate)
      {
         DbManager.getInstance().create(category);
      }
   }
}
