package com.zenvetec.e2500.dao.actions;

/**
 * The fixed list of document types that a series can be for. A series stores the id; the forms and
 * the grid show the description.
 */
public enum TipoDocumentosSingleton
{
   INSTANCE;

   public static class TipoDocumento
   {
      private final Integer id;
      private final String descripcion;

      private TipoDocumento(Integer id, String descripcion)
      {
         this.id = id;
         this.descripcion = descripcion;
      }

      public Integer getId()
      {
         return id;
      }

      public String getDescripcion()
      {
         return descripcion;
      }
   }

   private final TipoDocumento[] documentos = {
      new TipoDocumento(1, "Factura"),
      new TipoDocumento(2, "Nota de crédito"),
      new TipoDocumento(3, "Nota de cargo"),
      new TipoDocumento(4, "Recibo de honorarios"),
      new TipoDocumento(5, "Recibo de arrendamiento")
   };

   /**
    * The document type with that id, or null.
    */
   public TipoDocumento getDocumento(Integer id)
   {
      for (TipoDocumento documento : documentos)
         if (documento.getId().equals(id))
            return documento;
      return null;
   }

   /**
    * The document type with that description, or null.
    */
   public TipoDocumento getDocumento(String descripcion)
   {
      for (TipoDocumento documento : documentos)
         if (documento.getDescripcion().equals(descripcion))
            return documento;
      return null;
   }
}
