/*
 * Exercises the invoice handlers over HTTP: the paged, filtered and sorted grid of search.jsp, and
 * the PDF, XML and cancel receipt downloads with their not-found pages. Four invoices in two
 * series and two categories are created once before all tests and then only read, so each test can
 * predict exact rows. Every row saved through save is recorded in rows and deleted after the
 * class. TAG prefixes folio ERPs, series and category names, so series filters and searches see
 * only this run's rows.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Category;
import dominio.Invoice;
import dominio.Usuario;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InvoiceControllerTest {

    /**
     * Base-36 nanoTime keeps the tag short and different on each run.
     */
    static final String TAG = "i6" + Long.toString(System.nanoTime(), 36);
    static final String XML = xml();
    static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * Shared with InformacionControllerTest, whose saves land here too.
     */
    static final List<Object> rows = new ArrayList<>();
    static Category a, b;
    static WebSession web;

    @BeforeAll
    static void putRows() {
        a = category("A");
        b = category("B");
        // folio ERP, serie, folio, estado, day of March 2026, uuid, client, importe, enviado, document
        Invoice one = invoice("1|X|3|1|10|B|Gamma|100|S|Factura", a);
        one.setPdf(PDF);
        one.setXml(XML);
        one.setXmlCanceled("<Acuse/>");
        save(one);
        save(invoice("2|X|1|2|12|C|Beta|30|N|Nota de cargo", b));
        Invoice three = invoice("3|X|2|0|11|A|Alfa|2500.50|N|Factura", a);
        // Moved to the last second of 11 March, so this row is found only if the end date 11/03/26
        // covers the whole end day.
        three.setDate(new GregorianCalendar(2026, 2, 11, 23, 59, 59));
        save(three);
        save(invoice("4|Y|10|3|9|D|Delta|1|S|Nota de cargo", b));
        web = WebSession.admin();
    }

    @AfterAll
    static void deleteRows() {
        // Reverse order deletes invoices and the user before the categories saved ahead of them.
        for (int i = rows.size() - 1; i >= 0; i--)
            DbManager.getInstance().delete(rows.get(i));
    }

    @Test
    void gridAnswersTheRowsOfTheDaysAndTheirCount() {
        // Dates 10 to 11 March match only rows 1 (day 10) and 3 (day 11 at 23:59:59); sorting
        // column 2, the folio ERP, ascending puts row 1 first.
        JSONObject grid = web.post("controllers/invoice/search.jsp", "sEcho", "7", "filter_date_start", "10/03/26",
                "filter_date_end", "11/03/26", "iSortingCols", "1", "iSortCol_0", "2", "sSortDir_0", "asc");
        assertEquals(7L, grid.get("sEcho"));
        assertEquals("2", grid.get("iTotalRecords"));
        JSONArray data = (JSONArray) grid.get("aaData");
        // A row is estado, serie - folio, folio ERP, date, uuid, client, category name, importe
        // with thousands grouping, enviado as 1 for S and 0 for N, and category id; sEcho comes
        // back as a number, the totals as strings.
        assertEquals(Arrays.asList("1", TAG + "X - 3", TAG + "1", "10/03/2026", "B", "Gamma", "A" + TAG, "100.00", "1",
                a.getId() + ""), data.get(0));
        assertEquals(Arrays.asList("0", TAG + "X - 2", TAG + "3", "11/03/2026", "A", "Alfa", "A" + TAG, "2,500.50", "0",
                a.getId() + ""), data.get(1));

        JSONObject page = web.post("controllers/invoice/search.jsp", "filter_date_start", "10/03/26",
                "filter_date_end", "11/03/26", "iSortingCols", "0", "iDisplayLength", "1");
        // A page of length 1 still reports both totals as 2.
        assertEquals(Arrays.asList("2", "2", 1), Arrays.asList(page.get("iTotalRecords"), page.get("iTotalDisplayRecords"),
                ((JSONArray) page.get("aaData")).size()));
    }

    @Test
    void eachFilterNarrowsTheRows() {
        assertArrayEquals(folios("1234"), found());
        assertArrayEquals(folios("13"), found("filter_categorias[]", a.getId() + ""));
        // Estados 1 and 2 match rows 1 and 2; row 3 has 0 and row 4 has 3.
        assertArrayEquals(folios("12"), found("filter_estados[]", "1", "filter_estados[]", "2"));
        assertArrayEquals(folios("24"), found("filter_tipo_documento[]", "Nota de cargo"));
        assertArrayEquals(folios("4"), found("filter_series[]", TAG + "Y"));
        // Folio range 2 to 3 matches row 3 (folio 2) and row 1 (folio 3).
        assertArrayEquals(folios("13"), found("filter_folio_start", "2", "filter_folio_end", "3"));
        assertArrayEquals(folios("14"), found("filter_estado_envio[]", "1"));
        assertArrayEquals(folios("23"), found("filter_estado_envio[]", "0"));
        assertArrayEquals(folios("1234"), found("filter_estado_envio[]", "0", "filter_estado_envio[]", "1"));
        assertArrayEquals(folios("1"), found("filter_search", "gamm"));
        // Skipping two of the four rows sorted by folio ERP leaves rows 3 and 4.
        assertArrayEquals(folios("34"), found("iDisplayStart", "2", "iDisplayLength", "2"));

        // Without filter_series[], the series of the user logged in.
        Usuario user = new Usuario();
        user.setUsuario(TAG);
        user.setPassword(TAG);
        user.setSeries(TAG + "Y");
        save(user);
        WebSession session = new WebSession();
        session.post("controllers/auth/login.jsp", "usuario", TAG, "password", TAG);
        // With both dates empty, row 4 of the user's series Y is the only row counted.
        JSONObject grid = session.post("controllers/invoice/search.jsp", "iSortingCols", "0", "filter_date_start", "",
                "filter_date_end", "");
        assertEquals("1", grid.get("iTotalRecords"));
        assertEquals(TAG + "4", ((List<?>) ((JSONArray) grid.get("aaData")).get(0)).get(2));
    }

    @Test
    void eachSortableColumnSortsBothWays() {
        // Each entry is a column index followed by the ascending folio ERP order of series X's
        // rows; for 0312, estados 0, 1 and 2 belong to rows 3, 1 and 2. Descending must give the
        // exact reverse, which holds because the three rows differ in each of these columns.
        String[] columns = { "0312", "1231", "2123", "3132", "4312", "5321", "7213" };
        for (String column : columns) {
            String col = column.substring(0, 1), asc = column.substring(1);
            assertArrayEquals(folios(asc), found("filter_series[]", TAG + "X", "iSortCol_0", col, "sSortDir_0", "asc"), col);
            assertArrayEquals(folios(new StringBuilder(asc).reverse().toString()),
                    found("filter_series[]", TAG + "X", "iSortCol_0", col, "sSortDir_0", "desc"), col);
        }
    }

    @Test
    void filesAnswerWithTheirContentType() {
        HttpResponse<byte[]> pdf = file("get_pdf", "1");
        assertEquals("application/pdf", type(pdf));
        assertArrayEquals(PDF, pdf.body());
        HttpResponse<byte[]> xml = file("get_xml", "1");
        assertEquals("application/xml", type(xml));
        assertEquals(XML, body(xml));
        assertEquals("<Acuse/>", body(file("get_xml_canceled", "1")));
    }

    @Test
    void missingInvoicesAndFilesAnswerTheirPages() {
        for (String name : new String[] { "get_pdf", "get_xml", "get_xml_canceled" }) {
            // Folio ERP 0 has no invoice; row 2 exists but has no PDF or XML, so each handler
            // answers its own missing-file page, get_xml_canceled sharing the XML one.
            HttpResponse<byte[]> unknown = file(name, "0");
            assertEquals("text/html", type(unknown));
            assertEquals(InvoiceController.INVOICE_NOT_FOUND_HTML, body(unknown));
            HttpResponse<byte[]> missing = file(name, "2");
            assertEquals("text/html", type(missing));
            assertEquals(name.equals("get_pdf") ? InvoiceController.PDF_NOT_FOUND_HTML : InvoiceController.XML_NOT_FOUND_HTML,
                    body(missing));
        }
    }

    private static HttpResponse<byte[]> file(String name, String folioErp) {
        return web.send("controllers/invoice/" + name + ".jsp", "id", TAG + folioErp);
    }

    private static String type(HttpResponse<byte[]> response) {
        // Drops parameters such as charset; get throws if the header is absent.
        return response.headers().firstValue("Content-Type").get().split(";")[0];
    }

    private static String body(HttpResponse<byte[]> response) {
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    // The folios ERP of the grid's rows; by default both series in March, by folio ERP.
    private static String[] found(String... fields) {
        // The caller's fields go first; both March dates and the sort by folio ERP are always
        // appended.
        List<String> all = new ArrayList<>(Arrays.asList(fields));
        all.addAll(Arrays.asList("iSortingCols", "1", "iSortCol_0", "2", "sSortDir_0", "asc", "filter_date_start",
                "01/03/26", "filter_date_end", "31/03/26"));
        // Both tagged series are added only when the caller names none.
        if (!all.contains("filter_series[]"))
            all.addAll(Arrays.asList("filter_series[]", TAG + "X", "filter_series[]", TAG + "Y"));
        JSONArray data = (JSONArray) web.post("controllers/invoice/search.jsp", all.toArray(new String[0])).get("aaData");
        String[] folios = new String[data.size()];
        for (int i = 0; i < folios.length; i++)
            folios[i] = (String) ((List<?>) data.get(i)).get(2);
        return folios;
    }

    private static String[] folios(String which) {
        // Each character is one folio ERP, so 13 gives TAG plus 1 and TAG plus 3; only
        // single-character folio ERPs can be named.
        return which.chars().mapToObj(c -> TAG + (char) c).toArray(String[]::new);
    }

    private static Category category(String name) {
        Category category = new Category();
        category.setName(name + TAG);
        save(category);
        return category;
    }

    static Invoice invoice(String fields, Category category) {
        // The -1 limit keeps trailing empty fields, so a line ending in | still has ten entries.
        String[] field = fields.split("\\|", -1);
        Invoice invoice = new Invoice();
        invoice.setFolioErp(TAG + field[0]);
        invoice.setSerie(TAG + field[1]);
        invoice.setFolio(field[2]);
        invoice.setState(Integer.valueOf(field[3]));
        // Month 2 is March, as GregorianCalendar months count from 0; the time is midnight.
        invoice.setDate(new GregorianCalendar(2026, 2, Integer.parseInt(field[4])));
        // Empty uuid and document become null rather than empty text.
        invoice.setUuid(field[5].isEmpty() ? null : field[5]);
        invoice.setClientName(field[6]);
        invoice.setImporte(new BigDecimal(field[7]));
        invoice.setCategory(category);
        invoice.setEnviado(field[8]);
        invoice.setDocumentName(field[9].isEmpty() ? null : field[9]);
        return invoice;
    }

    static void save(Object row) {
        // A failed create stops the test before the row is recorded for deletion.
        assertEquals(true, DbManager.getInstance().create(row));
        rows.add(row);
    }

    static String xml() {
        try {
            return Files.readString(Path.of("src/test/resources/cfdi32.xml"));
        } catch (IOException e) {
            // A read failure aborts loading the class, since XML is a static field.
            throw new IllegalStateException(e);
        }
    }
}
