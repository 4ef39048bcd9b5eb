/*
 * Shows and edits the details of one invoice found by the folioerp request parameter. load parses
 * the stored CFDI XML for the issuer and SAT certificate numbers and the emission and stamping
 * dates. It adds the document name, UUID, observations and state label, using "N/D" for anything
 * it cannot obtain. save replaces only the invoice's observations and updates the record. Both
 * reply with a JSON success flag, reporting a missing invoice or a database failure as success
 * false.
 */
package com.telnomex;

import com.zenvetec.cfdi.CFDI;
import com.zenvetec.cfdi.CFDIReader;
import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.InvoiceActions;

import dominio.Constants;
import dominio.Invoice;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class InformacionController 
{
    public static void load(final HttpServletRequest request, final HttpServletResponse response) {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final String folioERP = request.getParameter("folioerp");
            final Invoice invoice = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            // An unknown folio answers success false with a not-found message instead of an error.
            if (invoice == null) 
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se encontro la factura");
            }
            else 
            {
                final String xml = invoice.getXml();
                // Each field starts at "N/D" and keeps it when neither the XML nor the invoice
                // supplies a value; observations start empty instead.
                String noCertificado = "N/D";
                String noCertSat = "N/D";
                String fechaTimbrado = "N/D";
                String fechaEmision = "N/D";
                // Only the emission date is reformatted here, for example as 2023-05-01 13:45:00;
                // the stamping date below is passed on exactly as the stamp holds it.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String documentName = "N/D";
                String obs = "";
                String uuid = "N/D";
                // A null or empty XML skips parsing entirely, leaving all four XML-derived fields
                // as "N/D".
                if (xml != null) 
                {
                    if (!xml.equals("")) 
                    {
                        // The IllegalArgumentException branch below reports this invoice's XML as
                        // invalid, replacing the whole response.
                        final CFDI cfdi = CFDI.cfdiFromXML(xml);
                        final CFDIReader reader = new CFDIReader(cfdi);
                        noCertificado = reader.getNoCertificado();
                        fechaEmision = dateFormat.format(reader.getFechaEmision().getTime());
                        // Without a fiscal stamp, the SAT certificate number and stamping date
                        // stay "N/D" while the issuer certificate and emission date are still
                        // shown.
                        if (reader.getTimbreFiscalDigital() != null) 
                        {
                            noCertSat = reader.getTimbreFiscalDigital().getNoCertificadoSAT();
                            fechaTimbrado = reader.getTimbreFiscalDigital().getFechaTimbrado();
                        }
                    }
                }
                if (invoice.getDocumentName() != null) 
                {
                    documentName = invoice.getDocumentName();
                }
                if (invoice.getObservations() != null) 
                {
                    obs = invoice.getObservations();
                }
                if (invoice.getUuid() != null) 
                {
                    uuid = invoice.getUuid();
                }
                final JSONObject data = new JSONObject();
                data.put("numero_certificado_emisor", noCertificado);
                data.put("numero_certificado_sat", noCertSat);
                data.put("fecha_timbrado", fechaTimbrado);
                data.put("fecha_emision", fechaEmision);
                data.put("document", documentName);
                data.put("uuid", uuid);
                data.put("leyendas", obs);
                // The state id is translated to its label, as in the spreadsheet export.
                data.put("estado", Constants.facturaEstadoFromId(invoice.getState()));
                jsonResponse.put("data", data);
                jsonResponse.put("success", true);
            }
        }
        catch (DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un problema con la conexión a la base de datos");
        }
        catch (IllegalArgumentException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "El XML de la factura no es valido");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
    
    public static void save(final HttpServletRequest request, final HttpServletResponse response) {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            String observaciones = request.getParameter("leyendas");
            // A missing leyendas parameter clears the observations to an empty string.
            if (observaciones == null) 
            {
                observaciones = "";
            }
            final String folioERP = request.getParameter("folioerp");
            final Invoice invoice = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            if (invoice == null) 
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se encontro la factura");
            }
            else 
            {
                // Only the observations are changed before the whole invoice is written back.
                invoice.setObservations(observaciones);
                InvoiceActions.INSTANCE.update(invoice);
                jsonResponse.put("success", true);
            }
        }
        catch (DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Ocurrio un problema con la conexión a la base de datos");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
