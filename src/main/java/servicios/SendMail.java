/*
 * Emails invoices to their clients. Invoices are grouped by the client's email address, and each
 * address gets one message with PDF and XML attachments. The array overload does the grouping and
 * records a result per ERP folio. The list overload builds the message from mail server settings
 * read through ParametrosActions and sends it with EnvioCorreo. Any failure while building or
 * sending becomes ERROR for every invoice in that group.
 */
package servicios;

import com.zenvetec.e2500.dao.actions.ParametrosActions;
import com.galnoza.mail.CorreoBean;
import com.galnoza.mail.EnvioCorreo;

import dominio.Client;
import dominio.Constants;
import dominio.Invoice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.commons.ssl.Base64;

/**
 * Clase encargada del envio de correos con los CFDIs.
 *
 */
public class SendMail {

    /**
     * Per-invoice result: SENT after a successful send, ERROR when building or sending failed,
     * NO_MAIL when the client or its email is missing or blank.
     */
    public enum SendMailResponse {
        SENT, ERROR, NO_MAIL
    };

    /**
     * Envia la informacion de las facturas indicadas en el arreglo.
     *
     * @param facturas Las facturas (se agrupan por el correo del cliente; las
     * que no tienen correo se marcan como NO_MAIL).
     * @return Un mapa con los folios de las facturas y su respuesta al realizar el envio.
     */
    public static HashMap<String, SendMailResponse> sendInvoices(Invoice[] facturas, String fromName, String fromMail, String contents) {
        // The map keys are the raw email strings. Two addresses that differ only in case or in
        // surrounding spaces form separate groups.
        HashMap<String, List<Invoice>> invoiceMap = new HashMap<String, List<Invoice>>();
        HashMap<String, SendMailResponse> responses = new HashMap<String, SendMailResponse>();

        for (int i = 0; i < facturas.length; i++) {
            Client client = facturas[i].getClient();

            if (client == null
                    || client.getEmail() == null
                    || client.getEmail().trim().equals("")) {
                // Results are keyed by folio, so a repeated folio keeps only the last result
                // written for it.
                responses.put(facturas[i].getFolioErp(), SendMailResponse.NO_MAIL);
            } else {
                List<Invoice> invoiceList = invoiceMap.get(client.getEmail());
                if (invoiceList == null) {
                    invoiceList = new ArrayList<Invoice>();
                    invoiceMap.put(client.getEmail(), invoiceList);
                }
                invoiceList.add(facturas[i]);
            }
        }

        for (String email : invoiceMap.keySet()) {
            List<Invoice> invoices = invoiceMap.get(email);
            // The recipient name comes only from the first invoice of the group.
            String name = "";
            if (invoices.size() > 0) {
                if (invoices.get(0).getClient() == null) {
                    name = invoices.get(0).getClientName();
                } else {
                    name = invoices.get(0).getClient().getName();
                }
            }
            // One send covers the whole group, and its single result is copied to every folio in
            // it.
            SendMailResponse response = sendInvoices(invoices, name, fromMail, email, contents);
            for (Invoice invoice : invoices) {
                responses.put(invoice.getFolioErp(), response);
            }
        }

        return responses;
    }

    /**
     * Envia la informacion de las facturas indicadas en la lista.
     *
     * @param facturas Las facturas.
     * @param to El email del destinatario.
     * @return Si se envio el correo correctamente o no.
     */
    public static SendMailResponse sendInvoices(List<Invoice> facturas,
            String toName, String fromMail, String to, String contents) {

        // Exceptions are caught and not rethrown. The method then returns ERROR.
        try {
            EnvioCorreo envioCorreo = new EnvioCorreo();
            CorreoBean bean = new CorreoBean();

            for (Invoice factura : facturas) {
                // Only authorized or cancelled invoices get attachments. Invoices in any other
                // state add nothing, but the message is still sent, even when it has no
                // attachments.
                if (factura.getState().equals(Constants.FACTURA_AUTORIZADA)
                        || factura.getState().equals(Constants.FACTURA_CANCELADA)) {
                    CorreoBean.Archivo archivo = new CorreoBean.Archivo();
                    archivo.setNombre(factura.getUuid() + ".pdf");
                    archivo.setMimetype("application/pdf");
                    archivo.setContenido(factura.getPdf());
                    bean.getArchivos().add(archivo);

                    archivo = new CorreoBean.Archivo();
                    archivo.setNombre(factura.getUuid() + ".xml");
                    archivo.setMimetype("application/xml");
                    // The XML text is encoded as UTF-8 bytes.
                    archivo.setContenido(factura.getXml().getBytes("UTF8"));

                    bean.getArchivos().add(archivo);

                    // Cancelled invoices also carry the cancellation acknowledgement, when it is
                    // stored, as <uuid>-acuse.xml.
                    if (factura.getState().equals(Constants.FACTURA_CANCELADA) && factura.getXmlCanceled() != null) {
                        archivo = new CorreoBean.Archivo();
                        archivo.setNombre(factura.getUuid() + "-acuse.xml");
                        archivo.setMimetype("application/xml");
                        archivo.setContenido(factura.getXmlCanceled().getBytes("UTF8"));

                        bean.getArchivos().add(archivo);
                    }
                }
            }

            // Server settings are read again on every send, so a changed parameter applies to the
            // next message.
            String port = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_PORT);
            String tipo = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_TIPO);
            String host = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_HOST);
            String email = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_CUENTA);
            String user = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_USUARIO);
            String password = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_PASS);
            String auth = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_AUTH);
            String secure = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.EMAIL_SEGURA);

            bean.setPort(port);
            bean.setTipoServidor(tipo);
            bean.setServidorDeCorreo(host);
            bean.setCuentaCorreo(email);
            bean.setUsuarioCorreo(user);
            bean.setPwdServidor(password);
            bean.setAutenticacion(auth);
            bean.setCorreos(to);

            // Every #NOMBRE in the body is replaced with the recipient name, taken literally.
            bean.setAsunto("Esta usted recibiendo un CFDI (Factura) para " + toName);
            // A null recipient name becomes an empty string in the body. The subject, however,
            // concatenates it as given.
            contents = contents.replace("#NOMBRE", toName == null ? "" : toName);
            bean.setMensaje(contents);

            // The comparison is exact and case-sensitive. Any value other than "TLS" or "SSL" sets
            // neither flag.
            if (secure.equals("TLS")) {
                bean.setUsoDeTLS("S");
            } else if (secure.equals("SSL")) {
                bean.setUsoDeSSL("S");
            }

            // A false result from enviarCorreo falls through to ERROR.
            if (envioCorreo.enviarCorreo(bean)) {
                return SendMailResponse.SENT;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return SendMailResponse.ERROR;
    }

    private static String _b64EncodedString(String string) throws UnsupportedEncodingException {
        // The -1 line length is passed to the Base64 constructor, and the string is encoded from
        // its UTF-8 bytes.
        Base64 b64 = new Base64(-1);
        return b64.encodeToString(string.getBytes("UTF8"));
    }
}
