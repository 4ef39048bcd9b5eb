/*
 * Reads values out of a CFDI's parsed Comprobante without changing it. The plain getters go
 * straight to the Comprobante on each call, while the stamp data is pulled once from the DOM
 * children of the Complemento into an inner bean and cached in a field. Every getter dereferences
 * cfdi.getDocument() without a null check, so the CFDI must hold a parsed document.
 */
package com.zenvetec.cfdi;

import java.util.Calendar;

import mx.gob.sat.cfd.x3.ComprobanteDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CFDIReader
{
   /**
    * Plain holder for the stamp attributes, filled only by _loadTimbreFiscalDigital; any attribute
    * absent from the element stays null. As a non-static inner class, an instance can only be
    * created through a CFDIReader.
    */
   public class TimbreFiscalDigital
   {
      private String uuid;
      private String fechaTimbrado;
      private String noCertificadoSAT;
      private String selloCFD;
      private String selloSAT;
      private String version;

      public String getUuid()
      {
         return uuid;
      }

      public void setUuid(String uuid)
      {
         this.uuid = uuid;
      }

      public String getFechaTimbrado()
      {
         return fechaTimbrado;
      }

      public void setFechaTimbrado(String fechaTimbrado)
      {
         this.fechaTimbrado = fechaTimbrado;
      }

      public String getNoCertificadoSAT()
      {
         return noCertificadoSAT;
      }

      public void setNoCertificadoSAT(String noCertificadoSAT)
      {
         this.noCertificadoSAT = noCertificadoSAT;
      }

      public String getSelloCFD()
      {
         return selloCFD;
      }

      public void setSelloCFD(String selloCFD)
      {
         this.selloCFD = selloCFD;
      }

      public String getSelloSAT()
      {
         return selloSAT;
      }

      public void setSelloSAT(String selloSAT)
      {
         this.selloSAT = selloSAT;
      }

      public String getVersion()
      {
         return version;
      }

      public void setVersion(String version)
      {
         this.version = version;
      }
   }

   private CFDI cfdi;
   /**
    * Cache for the parsed stamp; null until a matching element has been found, and a missing
    * element is searched for again on each later call.
    */
   private TimbreFiscalDigital timbreFiscalDigital;
   
   public CFDIReader(CFDI cfdi)
   {
      this.cfdi = cfdi;
   }
   
   public String getSello()
   {
      return cfdi.getDocument().getComprobante().getSello();
   }
   
   public String getCertificado()
   {
      return cfdi.getDocument().getComprobante().getCertificado();
   }
   
   public Calendar getFechaEmision()
   {
      return cfdi.getDocument().getComprobante().getFecha();
   }           
   
   public String getNoCertificado()
   {
      return cfdi.getDocument().getComprobante().getNoCertificado();
   }       
   
   /**
    * Throws NullPointerException when the document has no Complemento or no stamp element, since
    * the cache then stays null.
    */
   public String getUUID()
   {
      _loadTimbreFiscalDigital();
      return timbreFiscalDigital.getUuid();
   }

   /**
    * Returns null in the same cases where getUUID would throw.
    */
   public TimbreFiscalDigital getTimbreFiscalDigital()
   {
      _loadTimbreFiscalDigital();
      return timbreFiscalDigital;
   }

   private void _loadTimbreFiscalDigital()
   {
      // Once set, the cache is never refreshed, so later changes to the document are not seen by
      // this reader.
      if(timbreFiscalDigital == null)
      {
         ComprobanteDocument.Comprobante.Complemento complemento = cfdi.getDocument().getComprobante().getComplemento();
         if(complemento != null)
         {
            Node complementoNode = complemento.getDomNode();
            NodeList list = complementoNode.getChildNodes();
            for(int i = 0 ; i < list.getLength() ; i++)
            {
               Node candidate = list.item(i);
               // Matches the qualified node name exactly, so the element is found only when
               // written with the tfd prefix; the namespace URI is not checked.
               if(candidate.getNodeName().equals("tfd:TimbreFiscalDigital"))
               {
                  timbreFiscalDigital = new TimbreFiscalDigital();
                  NamedNodeMap nodemap = candidate.getAttributes();
                  Node node = nodemap.getNamedItem("UUID");
                  if(node != null)
                  {
                     timbreFiscalDigital.setUuid(node.getNodeValue());
                  }
                  node = nodemap.getNamedItem("FechaTimbrado");
                  if(node != null)
                  {
                     timbreFiscalDigital.setFechaTimbrado(node.getNodeValue());
                     // Every 'T' becomes a space, so an ISO date-time with a T separator reads as
                     // date, space, time.
                     timbreFiscalDigital.setFechaTimbrado(timbreFiscalDigital.getFechaTimbrado().replace('T', ' '));
                  }
                  node = nodemap.getNamedItem("noCertificadoSAT");
                  if(node != null)
                  {
                     timbreFiscalDigital.setNoCertificadoSAT(node.getNodeValue());
                  }
                  node = nodemap.getNamedItem("selloCFD");
                  if(node != null)
                  {
                     timbreFiscalDigital.setSelloCFD(node.getNodeValue());
                  }
                  node = nodemap.getNamedItem("selloSAT");
                  if(node != null)
                  {
                     timbreFiscalDigital.setSelloSAT(node.getNodeValue());
                  }
                  node = nodemap.getNamedItem("version");
                  if(node != null)
                  {
                     timbreFiscalDigital.setVersion(node.getNodeValue());
                  }
                  // Stops at the first matching child; any further stamp elements are ignored.
                  return;
               }
            }
         }      
      }
   }
}
