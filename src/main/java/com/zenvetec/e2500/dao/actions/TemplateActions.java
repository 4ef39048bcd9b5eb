/*
 * Lists, fetches and writes templates by format key through DbManager, and fills a template from a
 * zip on disk. loadFromFile only sets fields on the object, so the caller still has to create or
 * update the template to store them.
 */
package com.zenvetec.e2500.dao.actions;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

/**
 * Enum singleton; all persistence goes through DbManager.getInstance().
 */
public enum TemplateActions
{
   INSTANCE;

   public Template[] getAll()
   {
      return DbManager.getInstance().getListWithHQL("from Template order by formato asc").toArray(new Template[0]);
   }

   public Template getById(String formato)
   {
      // A null key returns null without a lookup.
      if (formato == null)
         return null;
      return DbManager.getInstance().getById(Template.class, formato);
   }

   public boolean create(Template template)
   {
      return DbManager.getInstance().create(template);
   }

   public boolean update(Template template)
   {
      return DbManager.getInstance().update(template);
   }

   public boolean delete(Template template)
   {
      return DbManager.getInstance().delete(template);
   }

   /**
    * Accepts a zip that holds a .pdf entry: the zip's bytes become the template's content and that
    * PDF its preview. Anything else answers false and leaves the template as it was.
    */
   public boolean loadFromFile(Template template, String zipPath)
   {
      try (ZipFile zip = new ZipFile(zipPath))
      {
         Enumeration<? extends ZipEntry> entries = zip.entries();
         while (entries.hasMoreElements())
         {
            ZipEntry entry = entries.nextElement();
            // The first non-directory entry whose name ends in .pdf, in any case, is used; any
            // later PDFs are ignored.
            if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(".pdf"))
            {
               try (InputStream input = zip.getInputStream(entry))
               {
                  template.setVistaPrevia(IOUtils.toByteArray(input));
               }
               // The content is the whole zip read again from its path, not the extracted PDF.
               template.setContenido(Files.readAllBytes(new File(zipPath).toPath()));
               return true;
            }
         }
      }
      catch (IOException e)
      {
         // A path that can't be read or a file that is not a zip ends here.
         return false;
      }
      return false;
   }
}
