/*
 * Serves the two steps of e-mailing invoices. load looks up the invoices for the posted folioERP[]
 * values and returns one table row per invoice, plus the configured mail legend as a default
 * message. send mails the same selection with the caller's message and marks each delivered
 * invoice as sent. It gathers per-folio failure lines into one message. Both methods always write
 * a JSON object carrying a success flag and then close the output, reporting a lost database
 * connection as success false.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.InvoiceActions;
import com.zenvetec.e2500.dao.actions.IssuerActions;
import com.zenvetec.e2500.dao.actions.ParametrosActions;

import dominio.Client;
import dominio.Constants;
import dominio.Invoice;
import dominio.Issuer;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

import servicios.SendMail;

public class EnvioCorreoController 
{
    /**
     * Everything is returned as a single page, so the start is 0 and the display length and both
     * totals equal the invoice count.
     */
    public static void load(final HttpServletRequest request, final HttpServletResponse response)
    {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final String[] folioERP = request.getParameterValues("folioERP[]");
            final Invoice[] invoices = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            if (request.getParameter("sEcho") != null)
                jsonResponse.put("sEcho", new Integer(request.getParameter("sEcho")));
            jsonResponse.put("iDisplayStart", 0);
            jsonResponse.put("iDisplayLength", invoices.length);
            jsonResponse.put("iTotalRecords", invoices.length);
            jsonResponse.put("iTotalDisplayRecords", invoices.length);
            final ArrayList<ArrayList<String>> records = new ArrayList<ArrayList<String>>();
            for (Invoice invoice : invoices) 
            {
                final ArrayList<String> row = new ArrayList<String>();
                // Column order must match the client table: state, series-folio, ERP folio, UUID,
                // client name, amount, contact e-mail.
                row.add(invoice.getState() + "");
                row.add(invoice.getSerieFolio());
                row.add(invoice.getFolioErp());
                row.add(invoice.getUuid());
                row.add(invoice.getClientName());
                row.add(Constants.MONETARY_FORMAT30DOT2.format(invoice.getImporte()));
                final Client client = invoice.getClient();
                // A missing client, a null e-mail or an empty e-mail all produce the "Sin correo
                // de contacto" placeholder instead of an address.
                if (client != null && client.getEmail() != null && !client.getEmail().equals(""))
                    row.add(client.getEmail());
                else
                    row.add("Sin correo de contacto");
                records.add(row);
            }
            jsonResponse.put("aaData", records);
            // The stored legend is returned as "mensaje" so the client can offer it as the default
            // mail text that send later receives.
            final String leyenda = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.LEYENDA_CORREO);
            jsonResponse.put("mensaje", leyenda);
            jsonResponse.put("success", true);
        } 
        catch (final DbErrorException err) 
        {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
    
    public static void send(final HttpServletRequest request, final HttpServletResponse response) 
    {
        final JSONObject jsonResponse = new JSONObject();
        try 
        {
            final String[] folioERP = request.getParameterValues("folioERP[]");
            final String mensaje = request.getParameter("mensaje");
            final Invoice[] invoices = InvoiceActions.INSTANCE.getByFolioERP(folioERP);
            final Issuer issuer = IssuerActions.INSTANCE.getIssuer();
            final String fromName = issuer.getName();
            final String fromMail = issuer.getEmail();
            // The result maps each ERP folio to its outcome, and the loop below uses each key as a
            // folio to look the invoice up again.
            final HashMap<String, SendMail.SendMailResponse> sendMailResponse = SendMail.sendInvoices(invoices, fromName, fromMail, mensaje);
            final StringBuilder builder = new StringBuilder();
            for (final String key : sendMailResponse.keySet()) 
            {
                final SendMail.SendMailResponse res = sendMailResponse.get(key);
                switch (res) 
                {
                    case SENT: 
                    {
                        final Invoice invoice = InvoiceActions.INSTANCE.getByFolioERP(key);
                        // The update is skipped when the invoice is already flagged "S", so
                        // resending does not rewrite the record.
                        if (!invoice.getEnviado().equals("S")) 
                        {
                            invoice.setEnviado("S");
                            InvoiceActions.INSTANCE.update(invoice);
                        }
                        break;
                    }
                    case ERROR: 
                    {
                        builder.append("Ocurrio un error al mandar el correo del folio ERP:");
                        builder.append(key);
                        builder.append("\n");
                        break;
                    }
                    case NO_MAIL: 
                    {
                        builder.append("No se cuenta con el correo del cliente de la factura con el folio ERP:");
                        builder.append(key);
                        builder.append("\n");
                        break;
                    }
                }
            }
            // Partial failures still report success true; the message lists one line per failed
            // folio, for example a line for each folio without a client mail.
            if (builder.length() > 0)
                jsonResponse.put("message", builder.toString());
            jsonResponse.put("success", true);
        } 
        catch (DbErrorException err) 
        {
            // A database failure at any point, including partway through the sent-flag updates,
            // replaces the response with success false.
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de cargar los datos");
        }
        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
