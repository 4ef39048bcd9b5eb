/*
 * Exports the invoices selected by the posted folioERP[] values in three forms. export_documents
 * builds a zip of each invoice's PDF, XML and cancellation XML in a temporary file and keeps that
 * File in the HTTP session, answering with a download URL. export_documents_download streams that
 * file once, then deletes it and clears the session entry, so it only works after export_documents
 * and only once per export. export_excel and export_pdf write a spreadsheet or a single merged PDF
 * straight to the response, ordered by getByFolioERPInOrder to match the request.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.InvoiceActions;

import dominio.Constants;
import dominio.Invoice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.simple.JSONObject;

public class ExportarController 
{
    /**
     * Session attribute name under which export_documents leaves the pending zip File for
     * export_documents_download to pick up.
     */
    public static String EXPORT_DOCUMENTS_DOWNLOAD_KEY = "EXPORT_DOCUMENTS_DOWNLOAD_KEY";
    
    public static void export_documents(final HttpServletRequest request, final HttpServletResponse response) {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final File file = File.createTempFile("facturas-export", ".zip");
            // deleteOnExit covers a zip that is never downloaded; a normal download deletes it
            // right away.
            file.deleteOnExit();
            final FileOutputStream fOutput = new FileOutputStream(file);
            final String[] folioERP = request.getParameterValues("folioERP[]");
            final Invoice[] invoices = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            final ZipOutputStream output = new ZipOutputStream(fOutput);
            for (final Invoice invoice : invoices) 
            {
                final String uuid = invoice.getUuid();
                final byte[] pdf = invoice.getPdf();
                // The XML text is stored as a String and encoded as UTF-8 for the zip entry; a
                // null XML adds no entry.
                final byte[] xml = invoice.getXml() != null ? invoice.getXml().getBytes("UTF8") : null;
                if (pdf != null) 
                {
                    // Entries are named by UUID. ZipOutputStream rejects a duplicate entry name
                    // with a ZipException, which lands in the IOException branch below.
                    output.putNextEntry(new ZipEntry(uuid + ".pdf"));
                    output.write(pdf);
                    output.closeEntry();
                }
                if (xml != null) 
                {
                    output.putNextEntry(new ZipEntry(uuid + ".xml"));
                    output.write(xml);
                    output.closeEntry();
                }
                // Canceled invoices with a cancellation XML get a third entry, so an invoice with
                // UUID abc yields abc.pdf, abc.xml and abc-canceled.xml.
                if (invoice.getState().equals(Constants.FACTURA_CANCELADA) && invoice.getXmlCanceled() != null) 
                {
                    final byte[] xml_canceled = invoice.getXmlCanceled().getBytes("UTF8");
                    output.putNextEntry(new ZipEntry(uuid + "-canceled.xml"));
                    output.write(xml_canceled);
                    output.closeEntry();
                }
                output.flush();
            }
            // The zip stream is closed before the file stream so the zip directory is written
            // before the file is closed.
            output.close();
            fOutput.close();
            // Any zip left by an earlier export in this session is deleted before being replaced,
            // so each session holds at most one pending file.
            final File old_file = (File) request.getSession().getAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
            if (old_file != null) 
            {
                old_file.delete();
            }
            request.getSession().setAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY, file);
            // The client receives this relative URL for the download step instead of the zip bytes
            // themselves.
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
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
    
    public static void export_documents_download(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/zip");
        // The suggested file name carries the current time in milliseconds, so repeated downloads
        // get distinct names.
        response.setHeader("Content-Disposition", "attachment; filename=\"facturas-" + new GregorianCalendar().getTimeInMillis() + ".zip\"");
        final File file = (File)request.getSession().getAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
        if (file != null) 
        {
            try 
            {
                Controller.print(response, new FileInputStream(file));
            }
            catch (final FileNotFoundException e) 
            {
                // A file that no longer exists on disk answers 503, but the session entry is still
                // cleared below.
                response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            }
            Controller.closeOutput(response);
            // Deleting the file and removing the attribute after streaming makes a second request
            // for the same export answer 404.
            file.delete();
            request.getSession().removeAttribute(EXPORT_DOCUMENTS_DOWNLOAD_KEY);
        }
        else 
        {
            // No export was prepared in this session; the zip headers are already set but no body
            // is written.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
    
    public static void export_excel(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/vnd.ms-excel");
        response.setHeader("Content-Disposition", "attachment; filename=\"facturas-" + new GregorianCalendar().getTimeInMillis() + ".xls\"");
        try 
        {
            // Rows follow the order in which the folios were posted rather than the database
            // order.
            final Invoice[] invoices = getByFolioERPInOrder(request.getParameterValues("folioERP[]"));
            final HSSFWorkbook workbook = new HSSFWorkbook();
            final HSSFSheet sheet = workbook.createSheet("Facturas");
            final HSSFCellStyle importeStyle = workbook.createCellStyle();
            // One style is created and shared by every amount cell instead of creating a style per
            // row.
            importeStyle.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00"));
            final String[] headers = { "Estado", "Serie - Folio", "Folio ERP", "Fecha", "UUID", "Cliente", "Categoría", "Importe", "Enviado" };
            // Row 0 holds the headers, so the invoice at index i goes to sheet row i + 1.
            HSSFRow row = sheet.createRow(0);
            for (int i = 0; i < headers.length; ++i) 
            {
                row.createCell(i).setCellValue(headers[i]);
            }
            for (int i = 0; i < invoices.length; ++i) 
            {
                final Invoice invoice = invoices[i];
                row = sheet.createRow(i + 1);
                row.createCell(0).setCellValue(Constants.facturaEstadoFromId(invoice.getState()));
                row.createCell(1).setCellValue(invoice.getSerieFolio());
                row.createCell(2).setCellValue(invoice.getFolioErp());
                row.createCell(3).setCellValue(invoice.getDateFormatted());
                row.createCell(4).setCellValue(invoice.getUuid());
                row.createCell(5).setCellValue(invoice.getClientName());
                row.createCell(6).setCellValue(invoice.getCategoryName());
                // The amount is written as a number rather than text, so the spreadsheet can sum
                // it, and the shared style shows it as, for example, 1,234.50.
                row.createCell(7).setCellValue(invoice.getImporte().doubleValue());
                row.getCell(7).setCellStyle(importeStyle);
                // Anything other than "S", including null, shows as "N"; comparing from the
                // literal avoids a null dereference.
                row.createCell(8).setCellValue("S".equals(invoice.getEnviado()) ? "S" : "N");
            }
            // The workbook is built completely in memory before anything is sent to the response.
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            workbook.write(output);
            workbook.close();
            Controller.print(response, output.toByteArray());
        }
        catch (final IOException err) 
        {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        catch (final DbErrorException err) 
        {
            // A database failure answers 503 with an empty body, while an I/O failure above
            // answers 500.
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
        Controller.closeOutput(response);
    }
    
    public static void export_pdf(final HttpServletRequest request, final HttpServletResponse response) 
    {
        response.setContentType("application/pdf");
        response.setHeader("Content-Disposition", "attachment; filename=\"facturas-" + new GregorianCalendar().getTimeInMillis() + ".pdf\"");
        try 
        {
            final Invoice[] invoices = getByFolioERPInOrder(request.getParameterValues("folioERP[]"));
            final PDFMergerUtility merger = new PDFMergerUtility();
            // Invoices without a stored PDF are skipped, and the counter records how many
            // documents were queued for merging.
            int pdfs = 0;
            for (final Invoice invoice : invoices) 
            {
                if (invoice.getPdf() != null) 
                {
                    merger.addSource(new RandomAccessReadBuffer(invoice.getPdf()));
                    ++pdfs;
                }
            }
            // With no PDFs at all, nothing is merged and the response is 404.
            if (pdfs > 0) 
            {
                final ByteArrayOutputStream output = new ByteArrayOutputStream();
                merger.setDestinationStream(output);
                // A memory-only stream cache keeps the merge in memory instead of using temporary
                // files.
                merger.mergeDocuments(IOUtils.createMemoryOnlyStreamCache());
                Controller.print(response, output.toByteArray());
            }
            else 
            {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        }
        catch (final IOException err) 
        {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        catch (final DbErrorException err) 
        {
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
        Controller.closeOutput(response);
    }
    
    /**
     * The invoices with those ERP folios, in the order the folios were sent.
     */
    private static Invoice[] getByFolioERPInOrder(final String[] folioERP) 
    {
        final Invoice[] invoices = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
        // Zero or one invoice needs no ordering.
        if (invoices.length > 1) 
        {
            final List<String> order = Arrays.asList(folioERP);
            // Each invoice is ranked by the position of its folio in the posted array. For a
            // request of [B, A] and a result of [A, B], A ranks 1 and B ranks 0, giving [B, A]; a
            // folio not found in the array ranks -1 and sorts first.
            Arrays.sort(invoices, Comparator.comparingInt(invoice -> order.indexOf(invoice.getFolioErp())));
        }
        return invoices;
    }
}
