/*
 * Lists, fetches and writes series. The list methods write each series in its own transaction, so
 * one failure does not undo the others, and their boolean results are discarded.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Serie;

import java.util.List;

/**
 * Enum singleton; all persistence goes through DbManager.getInstance().
 */
public enum SeriesActions
{
   INSTANCE;

   public Serie[] getAll()
   {
      return DbManager.getInstance().getListWithHQL("from Serie order by serie asc").toArray(new Serie[0]);
   }

   public Serie getById(Integer id)
   {
      return DbManager.getInstance().getById(Serie.class, id);
   }

   /**
    * A null list throws NullPointerException; an empty one does nothing.
    */
   public void create(List<Serie> toCreate)
   {
      for (Serie serie : toCreate)
         DbManager.getInstance().create(serie);
   }

   public void update(List<Serie> toUpdate)
   {
      for (Serie serie : toUpdate)
         DbManager.getInstance().update(serie);
   }

   public void delete(List<Serie> toDelete)
   {
      for (Serie serie : toDelete)
         DbManager.getInstance().delete(serie);
   }
}
