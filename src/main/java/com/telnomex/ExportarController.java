package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.InvoiceActions;

import dominio.Constants;
import dominio.Invoice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ExportarController 
{
    public static String EXPORT_DOCUMENTS_DOWNLOAD_KEY = "EXPORT_DOCUMENTS_DOWNLOAD_KEY";
    
    public static void export_documents(final HttpServletRequest request, final HttpServletResponse response) {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final File file = File.createTempFile("facturas-export", ".zip");
            file.deleteOnExit();
            final FileOutputStream fOutput = new FileOutputStream(file);
            final String[] folioERP = request.getParameterValues("folioERP[]");
            final Invoice[] invoices = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            final ZipOutputStream output = new ZipOutputStream(fOutput);
            for (final Invoice invoice : invoices) 
            {
                final String uuid = invoice.getUuid();
                final byte[] pdf = invoice.getPdf();
                final byte[] xml = invoice.getXml() != null ? invoice.getXml().getBytes("UTF8") : null;
                if (pdf != null) 
                {
                    output.putNextEntry(new ZipEntry(new StringBuilder(String.valueOf(uuid)).append(".pdf").toString()));
                    output.write(pdf);
                    output.closeEntry();
                }
                if (xml != null) 
                {
                    output.putNextEntry(new ZipEntry(new StringBuilder(String.valueOf(uuid)).append(".xml").toString()));
                    output.write(xml);
                    output.closeEntry();
                }
                if (invoice.getState().equals(Constants.FACTURA_CANCELADA)) 
                {
                    final byte[] xml_canceled = invoice.getXmlCanceled().getBytes("UTF8");
                    output.putNextEntry(new ZipEntry(new StringBuilder(String.valueOf(uuid)).append("-canceled.xml").toString()));
                    output.write(xml_canceled);
                    output.closeEntry();
                }
                output.flush();
            }
            output.close();
            fOutput.close();
            final File old_file = (File) request.getSession().getAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
            if (old_file != null) 
            {
                old_file.delete();
            }
            request.getSession().setAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY, file);
            jsonResponse.put("url", "controllers/exportar/export_documents_download.jsp");
            jsonResponse.put("success", true);
        }
        catch (final IOException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un error al cargar los datos");
        }
        catch (final DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexi\u00f3n a la base de datos al tratar de cargar los datos");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
    
    public static void export_documents_download(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/zip");
        response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"facturas-").append(new GregorianCalendar().getTimeInMillis()).append(".zip\"").toString());
        final File file = (File)request.getSession().getAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
        if (file != null) 
        {
            try 
            {
                Controller.print(response, new FileInputStream(file));
            }
            catch (final FileNotFoundException e) 
            {
                response.setStatus(503);
            }
            Controller.closeOutput(response);
            file.delete();
            request.getSession().removeAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
        }
        else 
        {
            response.setStatus(404);
        }
    }
    
    public static void export_excel(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/vnd.ms-excel");
        response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"facturas-").append(new GregorianCalendar().getTimeInMillis()).append(".xls\"").toString());
        Controller.closeOutput(response);
    }
    
    public static void export_pdf(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"facturas-").append(new GregorianCalendar().getTimeInMillis()).append(".pdf\"").toString());
        Controller.closeOutput(response);
    }
}
