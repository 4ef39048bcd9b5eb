package com.zenvetec.cfdi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mx.gob.sat.cfd.x3.ComprobanteDocument;

import org.apache.commons.ssl.Base64;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Provides utility methods for CFDI objects.
 */

public class CFDI
{
   /**
    * Resource paths without a leading slash resolve relative to this class's package.
    */
   private static final String CFDI_TEMPLATE_PATH = "resources/cfdi-template-v3.2.xml";
   private static final String CADENA_ORIGINAL_XSLT_PATH = "resources/cadenaoriginal_3_2.xslt";
   private static final String CADENA_ORIGINAL_COMPLEMENTO_XSLT_PATH = "resources/cadenaoriginal_TFD_1_0.xslt";
   private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
   /**
    * Prepended as-is to the encoded XML. It is exactly 4 characters, which the Base64 loaders
    * strip with substring(4).
    */
   private static final String B64_BOM = "77u/";
   private static final Charset UTF8CHARSET;


    /**
     * UTF8CHARSET must be set before any factory method runs. The assert only fires with
     * assertions enabled; without them, Charset.forName itself throws if UTF-8 is unavailable.
     */
    static
   {
      if (!Charset.isSupported("UTF-8")) {
         assert false : "UTF-8 is not supported.";
      }
      UTF8CHARSET = Charset.forName("UTF-8");
   }
   
    /**
     * Expects the format written by toBase64StringWithBOM: the 4-character prefix, then Base64.
     * Input of 4 characters or fewer leaves the document null.
     */
    public static CFDI cfdiFromBase64XML(String base64XML)
   {
      CFDI cfdi = new CFDI();
      cfdi._initFromBase64XML(base64XML);
      return cfdi;
   }

   public static CFDI newCFDI()
   {
      CFDI cfdi = new CFDI();
      cfdi._init();
      return cfdi;
   }

   /**
    * A parse failure throws IllegalArgumentException, so no CFDI is returned without a document.
    */
   public static CFDI cfdiFromXML(String xml)
   {
      CFDI cfdi = new CFDI();
      cfdi._initFromXML(xml);
      return cfdi;
   }

   private CFDI()
   {
   }

   private ComprobanteDocument document;

   public ComprobanteDocument getDocument()
   {
      return document;
   }

   @Override
   public String toString()
   {
      // The declaration states UTF-8, which matches the bytes that toBase64StringWithBOM encodes.
      return HEADER + document.toString();
   }

   public String toBase64StringWithBOM()
   {
      // A line length of -1 keeps the encoded output on a single line, with no line breaks.
      Base64 b64 = new Base64(-1);
      return B64_BOM + b64.encodeToString(this.toString().getBytes(UTF8CHARSET));
   }

   /**
    * Return the cadena original string using the default UTF-8 character set,
    * corresponding to this document.
    * 
    * @return the cadena original, or null if it can't be generated
    */
   public String getCadenaOriginal()
   {
      // Null whenever the transform fails, as the bytes method then returns null.
      byte[] bytes = getCadenaOriginalBytes();
      return bytes == null ? null : new String(bytes, UTF8CHARSET);
   }
   
   /**
    * Return the byte array corresponding to the cadema original generated for this document
    * @return the cadena original in bytes, or null if it can't be generated
    */
   public byte[] getCadenaOriginalBytes()
   {
      //Use a TransformerFactory to transform the document using the cadena original XSLT.
      TransformerFactory factory = TransformerFactory.newInstance();

      // Any exception, including a missing stylesheet or a null document, ends in the null return
      // below.
      try{
         ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
         Result out = new StreamResult(bytesStream);
         Source in = new StreamSource(this.getDocument().newReader());
         factory.setURIResolver(new URIResolver(){
            @Override
            public Source resolve(String href, String base) throws TransformerException
            {
               // Relative hrefs from xsl:include or xsl:import are looked up under "resources/".
               // The anonymous class is in the same package, so getClass() resolves the same way
               // CFDI would.
               return new StreamSource(getClass().getResourceAsStream("resources/" + href));
            }
         });
         // The resolver must be set on the factory before newTransformer, because the stylesheet's
         // includes are resolved while it is compiled.
         Transformer transformer = factory.newTransformer(new StreamSource(getClass().getResourceAsStream(CADENA_ORIGINAL_XSLT_PATH)));
         transformer.transform(in, out);
         return bytesStream.toByteArray();
      }
      catch(Exception e){
      }
      return null;      
   }
   
   
   /**
    * Return the cadena original string using the default UTF-8 character set,
    * corresponding to the complement of this document.
    * 
    * @return the cadena original, or null if it can't be generated
    */
   public String getCadenaOriginalComplemento()
   {
      byte[] bytes = getCadenaOriginalComplementoBytes();
      return bytes == null ? null : new String(bytes, UTF8CHARSET);
   }
   
   /**
    * Return the byte array corresponding to the cadema for the complemento of this document
    * @return the cadena original in bytes, or null if it can't be generated
    */
   public byte[] getCadenaOriginalComplementoBytes()
   {
      //Use a TransformerFactory to transform the complemento using the TFD cadena original XSLT.
      TransformerFactory factory = TransformerFactory.newInstance();

      try{
         ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
         Result out = new StreamResult(bytesStream);
         // Without a Complemento, getComplemento() is null, and the result is a null return.
         Source in = new StreamSource(this.getDocument().getComprobante().getComplemento().newReader());
         factory.setURIResolver(new URIResolver(){
            @Override
            public Source resolve(String href, String base) throws TransformerException
            {
               return new StreamSource(getClass().getResourceAsStream("resources/" + href));
            }
         });
         Transformer transformer = factory.newTransformer(new StreamSource(getClass().getResourceAsStream(CADENA_ORIGINAL_COMPLEMENTO_XSLT_PATH)));
         transformer.transform(in, out);
         return bytesStream.toByteArray();
      }
      catch(Exception e){
      }
      return null;
   }
   
   private void _loadFromBase64XML(String base64XML)
   {
      // Only strings longer than the 4-character prefix are decoded; shorter ones leave the
      // document unchanged.
      if(base64XML.length() > 4)
      {
         byte[] bytes = Base64.decodeBase64(base64XML.substring(4));
         String xml = new String(bytes,UTF8CHARSET);
         try
         {
            document = ComprobanteDocument.Factory.parse(xml);
         }
         catch (XmlException ex)
         {
            assert false : "Unable to load file";
         }

      }
   }
      
   /**
    * Loads the bundled template. If it fails, the document stays null, and the failure is visible
    * only with assertions enabled.
    */
   private void _init()
   {
      try
      {
         XmlOptions options = new XmlOptions();
         options.setCharacterEncoding("UTF-8");
         document = ComprobanteDocument.Factory.parse(
                        getClass().getResourceAsStream(CFDI_TEMPLATE_PATH),options);
      }
      catch (XmlException ex)
      {
         assert false : "Unable to load file";
      }
      catch (IOException ex)
      {
         assert false : "Unable to load file.";
      }
   }
   
   private void _initFromXML(String xml)
   {
      try
      {
         document = ComprobanteDocument.Factory.parse(xml);
      }
      catch (XmlException ex)
      {
         throw new IllegalArgumentException("Unable to load file", ex);
      }
   }

   private void _initFromBase64XML(String base64XML)
   {
      if(base64XML.length() > 4)
      {
         byte[] bytes = Base64.decodeBase64(base64XML.substring(4));
         String xml = new String(bytes,UTF8CHARSET);
         _initFromXML(xml);
      }
   }
}
