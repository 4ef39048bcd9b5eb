/*
 * Checks export and mailing with invoice rows that putRows creates once and all tests share.
 * deleteRows removes them in reverse order, so invoices go before the clients they point to.
 * Exports zip each invoice's existing files, build an Excel sheet and a joined PDF in the order
 * the folios are sent, and leave out missing files. Mailing sends one message per client with an
 * e-mail, reports invoices without one, marks sent invoices "S", and reports a failed SMTP login
 * or an empty host. Mail settings are read before the mail tests and saved back afterwards.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zenvetec.e2500.dao.DbManager;
import com.zenvetec.e2500.dao.actions.InvoiceActions;

import dominio.Client;
import dominio.Constants;
import dominio.Invoice;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Exports and mails invoice rows that the test puts in the database: A (authorized, A4 PDF), B
 * (cancelled, Letter PDF) and D (cancelled, no PDF nor cancellation XML) of a client with an e-mail,
 * C (authorized, no PDF) of a client without one.
 */
class ExportarEnvioCorreoTest {

    /**
     * nanoTime makes the keys, names and e-mail address unique to this run.
     */
    private static final String ID = "t7-" + System.nanoTime();
    /**
     * One admin session shared by every test; the export download works only in the session that
     * asked for it.
     */
    private static final WebSession admin = WebSession.admin();
    /**
     * Kept in creation order so deleteRows can remove them in reverse.
     */
    private static final List<Object> rows = new ArrayList<>();
    private static String a, b, c, d;

    @BeforeAll
    static void putRows() throws Exception {
        // The second client gets an empty e-mail, which mailing treats as no address.
        Client mail = client("m", ID + "@example.com"), none = client("n", "");
        a = invoice("A", mail, Constants.FACTURA_AUTORIZADA, pdf(PDRectangle.A4));
        b = invoice("B", mail, Constants.FACTURA_CANCELADA, pdf(PDRectangle.LETTER));
        c = invoice("C", none, Constants.FACTURA_AUTORIZADA, null);
        d = invoice("D", mail, Constants.FACTURA_CANCELADA, null);
        // invoice() always sets a cancellation XML, so D's is cleared afterwards to give a
        // cancelled invoice without one.
        Invoice withoutAcuse = InvoiceActions.INSTANCE.getByFolioERP(d);
        withoutAcuse.setXmlCanceled(null);
        InvoiceActions.INSTANCE.update(withoutAcuse);
    }

    @AfterAll
    static void deleteRows() {
        // Reverse order deletes invoices before their clients.
        for (int i = rows.size() - 1; i >= 0; i--) {
            DbManager.getInstance().delete(rows.get(i));
        }
    }

    @Test
    void exportDocumentsZipsTheFilesOnceThenAnswers404() throws Exception {
        JSONObject answer = admin.post("controllers/exportar/export_documents.jsp", "folioERP[]", a, "folioERP[]", b, "folioERP[]", d);
        assertEquals(true, answer.get("success"));
        assertEquals("controllers/exportar/export_documents_download.jsp", answer.get("url"));

        Set<String> names = new HashSet<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(admin.send((String) answer.get("url")).body()));
        // Collects each entry name; the loop has no body.
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; names.add(entry.getName()));
        // A gives PDF and XML, B adds "-canceled.xml", and D, with no PDF or cancellation XML,
        // gives only its XML. Missing files are left out without an error.
        assertEquals(Set.of(a + ".pdf", a + ".xml", b + ".pdf", b + ".xml", b + "-canceled.xml", d + ".xml"), names);
        // The second fetch answers 404, so a prepared zip can be downloaded only once.
        assertEquals(404, admin.send((String) answer.get("url")).statusCode());
    }

    @Test
    void exportExcelAndPdfFollowTheSentOrderAndSkipAMissingPdf() throws Exception {
        // Folios are sent as B, C, A, which is neither creation nor name order.
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(admin.send("controllers/exportar/export_excel.jsp",
                "folioERP[]", b, "folioERP[]", c, "folioERP[]", a).body())).getSheetAt(0);
        assertEquals("Folio ERP", sheet.getRow(0).getCell(2).getStringCellValue());
        // Row 0 is the header; rows 1 to 3 follow the sent order.
        assertEquals(List.of(b, c, a), List.of(sheet.getRow(1).getCell(2).getStringCellValue(),
                sheet.getRow(2).getCell(2).getStringCellValue(), sheet.getRow(3).getCell(2).getStringCellValue()));
        // Column 0 shows the state, column 1 the "S - folio" form of getSerieFolio, column 5 the
        // client name with its accents, and column 7 the amount as a number, so 1234.50 reads as
        // 1234.5.
        assertEquals("Cancelada", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("S - " + b, sheet.getRow(1).getCell(1).getStringCellValue());
        assertEquals("José Peña m" + ID, sheet.getRow(1).getCell(5).getStringCellValue());
        assertEquals(1234.5, sheet.getRow(1).getCell(7).getNumericCellValue());

        PDDocument joined = Loader.loadPDF(admin.send("controllers/exportar/export_pdf.jsp",
                "folioERP[]", b, "folioERP[]", c, "folioERP[]", a).body());
        // C has no PDF and is skipped, leaving B's Letter page followed by A's A4 page.
        assertEquals(2, joined.getNumberOfPages());
        assertEquals(PDRectangle.LETTER.getHeight(), joined.getPage(0).getMediaBox().getHeight());
        assertEquals(PDRectangle.A4.getHeight(), joined.getPage(1).getMediaBox().getHeight());
        // With no PDF among the sent folios the answer is 404 rather than an empty document.
        assertEquals(404, admin.send("controllers/exportar/export_pdf.jsp", "folioERP[]", c).statusCode());
    }

    @Test
    void loadListsEachInvoiceWithItsClientMailAndTheLegend() {
        // The mail settings are saved now and written back in finally, since the test changes the
        // leyenda.
        JSONObject saved = settings();
        try {
            admin.post("controllers/correo/save.jsp", "leyenda", "Leyenda " + ID);
            JSONObject answer = admin.post("controllers/envio_correo/load.jsp", "folioERP[]", a, "folioERP[]", c);
            // The saved leyenda comes back as the default message.
            assertEquals("Leyenda " + ID, answer.get("mensaje"));
            Set<String> mails = new HashSet<>();
            for (Object row : (JSONArray) answer.get("aaData")) {
                // Column 2 is the ERP folio and column 6 the client's address, or "Sin correo de
                // contacto" when it is empty.
                mails.add(((JSONArray) row).get(2) + " " + ((JSONArray) row).get(6));
            }
            assertEquals(Set.of(a + " " + ID + "@example.com", c + " Sin correo de contacto"), mails);
        } finally {
            restore(saved);
        }
    }

    @Test
    void sendMailsEachClientItsFilesAndMarksThemSent() throws Exception {
        JSONObject saved = settings();
        // GreenMail on a free port, so parallel runs do not collide.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        // This account is used only by the later settings that turn authentication on.
        smtp.setUser("u" + ID, "secret");
        String port = "" + smtp.getSmtp().getPort();
        try {
            // First without authentication, so any sender is accepted.
            admin.post("controllers/correo/save.jsp", "tipo", "smtp", "host", "localhost", "port", port, "cuenta", "e3000@example.com", "usuario", "", "auth", "N");
            // A and B share a client and C has none; #NOMBRE is replaced by each client's name.
            JSONObject answer = admin.post("controllers/envio_correo/send.jsp", "folioERP[]", a, "folioERP[]", b, "folioERP[]", c, "mensaje", "<p>Hola #NOMBRE, Compañía Emisora</p>");
            // C is reported by its folio with a trailing newline, while the other invoices are
            // still sent.
            assertEquals("No se cuenta con el correo del cliente de la factura con el folio ERP:" + c + "\n", answer.get("message"));
            MimeMessage sent = smtp.getReceivedMessages()[0];
            // One message for A and B together, since they share a client.
            assertEquals(1, smtp.getReceivedMessages().length);
            assertEquals(ID + "@example.com", sent.getAllRecipients()[0].toString());
            MimeMultipart parts = (MimeMultipart) sent.getContent();
            assertEquals("<p>Hola José Peña m" + ID + ", Compañía Emisora</p>", parts.getBodyPart(0).getContent());
            Set<String> files = new HashSet<>();
            for (int i = 1; i < parts.getCount(); i++) {
                files.add(parts.getBodyPart(i).getFileName());
            }
            // The cancellation XML is attached as "-acuse.xml", not "-canceled.xml" as in the zip;
            // C adds nothing.
            assertEquals(Set.of(a + ".pdf", a + ".xml", b + ".pdf", b + ".xml", b + "-acuse.xml"), files);
            // Only mailed invoices become "S"; C stays "N".
            assertEquals(List.of("S", "S", "N"), List.of(enviado(a), enviado(b), enviado(c)));

            // A wrong password with authentication makes the send fail for A, and A's folio is
            // reported.
            admin.post("controllers/correo/save.jsp", "tipo", "smtp", "host", "localhost", "port", port, "cuenta", "e3000@example.com", "usuario", "u" + ID, "pass", "wrong", "auth", "S");
            String error = "Ocurrio un error al mandar el correo del folio ERP:" + a + "\n";
            assertEquals(error, admin.post("controllers/envio_correo/send.jsp", "folioERP[]", a, "mensaje", "").get("message"));
            admin.post("controllers/correo/save.jsp", "tipo", "smtp", "host", "localhost", "port", port, "cuenta", "e3000@example.com", "usuario", "u" + ID, "pass", "secret", "auth", "S");
            // With the right password A and D go to the one client and no message is answered; the
            // count of 2 shows the failed attempt delivered nothing.
            assertEquals(null, admin.post("controllers/envio_correo/send.jsp", "folioERP[]", a, "folioERP[]", d, "mensaje", "").get("message"));
            assertEquals(2, smtp.getReceivedMessages().length);

            // A save with an empty host, followed by a send, must report the same error for A.
            admin.post("controllers/correo/save.jsp", "tipo", "smtp", "host", "", "port", port);
            assertEquals(error, admin.post("controllers/envio_correo/send.jsp", "folioERP[]", a, "mensaje", "").get("message"));
        } finally {
            smtp.stop();
            restore(saved);
        }
    }

    private static String enviado(String folioERP) {
        return InvoiceActions.INSTANCE.getByFolioERP(folioERP).getEnviado();
    }

    private static JSONObject settings() {
        return (JSONObject) admin.post("controllers/correo/load.jsp").get("data");
    }

    /**
     * Flattens the saved settings into alternating names and values, as save.jsp takes them. Each
     * value is cast to String, so a non-text value would throw ClassCastException.
     */
    private static void restore(JSONObject saved) {
        List<String> fields = new ArrayList<>();
        for (Object key : saved.keySet()) {
            fields.add((String) key);
            fields.add((String) saved.get(key));
        }
        admin.post("controllers/correo/save.jsp", fields.toArray(new String[0]));
    }

    /**
     * The accented name checks that it reaches the sheet and the mail body unchanged.
     */
    private static Client client(String name, String email) {
        Client client = new Client();
        client.setId(name + ID);
        client.setName("José Peña " + name + ID);
        client.setEmail(email);
        DbManager.getInstance().create(client);
        rows.add(client);
        return client;
    }

    /**
     * The ERP folio, uuid and folio are all name plus ID, the serie is always "S", and every
     * invoice gets an XML and a cancellation XML. The returned ERP folio is the key the tests
     * send.
     */
    private static String invoice(String name, Client client, Integer estado, byte[] pdf) {
        Invoice invoice = new Invoice();
        invoice.setFolioErp(name + ID);
        invoice.setUuid(name + ID);
        invoice.setSerie("S");
        invoice.setFolio(name + ID);
        invoice.setState(estado);
        invoice.setDate(new GregorianCalendar());
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setImporte(new BigDecimal("1234.50"));
        invoice.setPdf(pdf);
        invoice.setXml("<cfdi/>");
        invoice.setXmlCanceled("<acuse/>");
        DbManager.getInstance().create(invoice);
        rows.add(invoice);
        return name + ID;
    }

    /**
     * A one-page empty PDF of the given size, so the joined export can be told apart by page
     * height.
     */
    private static byte[] pdf(PDRectangle size) throws Exception {
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(size));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            document.save(bytes);
            return bytes.toByteArray();
        }
    }
}
