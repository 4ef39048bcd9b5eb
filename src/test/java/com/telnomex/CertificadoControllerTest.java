/*
 * Checks the certificate handlers against fixed files under /certificado. An upload checks the
 * certificate and key and answers its data with a token; save stores the upload named by that
 * token, load answers the stored one with masked fields, and cancel drops a pending upload. setUp
 * records the issuer rfc and stored certificate, then sets the rfc to RFC so the test certificates
 * match. putBack restores the rfc and then either puts the old certificate back or deletes any
 * certificate the test saved.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zenvetec.e2500.dao.DbManager;
import com.zenvetec.e2500.dao.actions.CertificadoActions;
import com.zenvetec.e2500.dao.actions.IssuerActions;
import com.zenvetec.security.RSASecurity;

import dominio.Certificado;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The files under src/test/resources/certificado were made once with openssl 3 (one key for the
 * three certificates, the last with no key usage; PBES2 des3 with the hmacWithSHA1 PRF, which
 * PKCS8Key reads, as SAT keys use):
 * <pre>
 * S="/CN=EMPRESA DEMO/2.5.4.41=EMPRESA DEMO/2.5.4.45=AAA010101AAA/2.5.4.5=AAAA010101HDFXXX01"
 * openssl req -x509 -newkey rsa:1024 -nodes -keyout k.pem -days 3650 -subj "$S" -outform DER -out csd.cer \
 *   -addext keyUsage=critical,digitalSignature,nonRepudiation
 * openssl req -x509 -new -key k.pem -days 3650 -subj "$S" -outform DER -out fiel.cer \
 *   -addext keyUsage=critical,digitalSignature,nonRepudiation,dataEncipherment,keyAgreement
 * openssl req -x509 -new -key k.pem -days 3650 -subj "$S" -outform DER -out sinuso.cer
 * openssl pkcs8 -topk8 -v2 des3 -v2prf hmacWithSHA1 -in k.pem -outform DER -out csd.key -passout pass:12345678a
 * </pre>
 */
class CertificadoControllerTest {

    private static final String RFC = "AAA010101AAA";
    private static final String PASS = "12345678a";

    /**
     * JUnit creates a new instance for each test, so every test gets its own logged-in session and
     * its own pending upload.
     */
    private final WebSession session = WebSession.admin();
    private String rfc;
    private Certificado before;

    /**
     * Native SQL sets only row id 1; the transaction is committed and the session closed by
     * try-with-resources before the handlers read the row.
     */
    private static void setIssuerRfc(String rfc) {
        try (Session session = DbManager.getInstance().getConnection().openSession()) {
            Transaction transaction = session.beginTransaction();
            session.createNativeQuery("update issuer set rfc = :rfc where id = 1").setParameter("rfc", rfc).executeUpdate();
            transaction.commit();
        }
    }

    @BeforeEach
    void setUp() {
        // Read before anything changes so putBack can restore them.
        rfc = IssuerActions.INSTANCE.getIssuer().getRfc();
        before = CertificadoActions.INSTANCE.getCertificado();
        setIssuerRfc(RFC);
    }

    @AfterEach
    void putBack() {
        setIssuerRfc(rfc);
        Certificado stored = CertificadoActions.INSTANCE.getCertificado();
        if (before != null) {
            CertificadoActions.INSTANCE.update(before);
        } else if (stored != null) {
            DbManager.getInstance().delete(stored);
        }
    }

    /**
     * getResourceAsStream gives null for a missing file, so a wrong name fails with
     * NullPointerException here.
     */
    private static byte[] file(String name) throws IOException {
        return CertificadoControllerTest.class.getResourceAsStream("/certificado/" + name).readAllBytes();
    }

    /**
     * Every upload sends csd.key; only the certificate file and the password vary.
     */
    private JSONObject upload(String certificado, String pass) throws IOException {
        return session.multipart("controllers/certificado/upload.jsp", "certificado", file(certificado),
                "llave_privada", file("csd.key"), "llave_pass", pass);
    }

    /**
     * A refused upload still answers a data object, whose token is null.
     */
    private static Object token(JSONObject answer) {
        return ((JSONObject) answer.get("data")).get("token");
    }

    @Test
    void csdIsUploadedSavedAndLoaded() throws Exception {
        JSONObject data = (JSONObject) upload("csd.cer", PASS).get("data");
        // The same file is parsed locally so the expected validity dates need not be hardcoded.
        X509Certificate certificate = RSASecurity.INSTANCE.loadCertificate(file("csd.cer"));
        // The pattern the handler's date text is expected to follow.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("EMPRESA DEMO", data.get("nombre"));
        assertEquals(RFC, data.get("rfc"));
        assertEquals(format.format(certificate.getNotBefore()), data.get("valido_desde"));
        assertEquals(format.format(certificate.getNotAfter()), data.get("valido_hasta"));
        assertEquals(Map.of("csd", true, "certificado_valido", true, "pkey_valido", true, "csd_completo", true,
                "rfc_activo", true), data.get("estados"));

        // The token is taken out of data because load does not answer it, and save needs it to
        // find the upload.
        assertEquals(true, session.post("controllers/certificado/save.jsp", "token", (String) data.remove("token")).get("success"));
        // Load answers "*ASIGNADO*" in place of the stored certificate, key and password, so the
        // expected data is changed to match.
        data.put("certificado_text", "*ASIGNADO*");
        data.put("llave_privada_text", "*ASIGNADO*");
        data.put("llave_pass", "*ASIGNADO*");
        // A new admin session shows that load reads the saved certificate and not the first
        // session's upload.
        assertEquals(data, WebSession.admin().post("controllers/certificado/load.jsp").get("data"));
    }

    @Test
    void withNoCertificateStoredLoadAnswersEveryStateFalse() {
        // Removed only for this test; the finally block creates it again, and putBack then writes
        // it back as before.
        if (before != null) {
            DbManager.getInstance().delete(before);
        }
        try {
            JSONObject answer = session.post("controllers/certificado/load.jsp");
            assertEquals(true, answer.get("success"));
            assertEquals(Map.of("csd", false, "certificado_valido", false, "pkey_valido", false, "csd_completo", false,
                    "rfc_activo", false), ((JSONObject) answer.get("data")).get("estados"));
        } finally {
            if (before != null) {
                DbManager.getInstance().create(before);
            }
        }
    }

    @Test
    void wrongPasswordFielAndNoKeyUsageGiveNoTokenAndCancelDropsTheUpload() throws IOException {
        // A wrong key password gives no token.
        JSONObject wrong = upload("csd.cer", "otra");
        assertEquals("La llave privada y/o la contraseña no corresponden", wrong.get("message"));
        assertNull(token(wrong));
        // fiel.cer carries key usages beyond signing and is refused as a FIEL.
        JSONObject fiel = upload("fiel.cer", PASS);
        assertEquals("El certificado no parece un CSD, posiblemente sea una FIEL", fiel.get("message"));
        assertNull(token(fiel));
        // A certificate with no key usage at all gets the same refusal.
        JSONObject withoutKeyUsage = upload("sinuso.cer", PASS);
        assertEquals("El certificado no parece un CSD, posiblemente sea una FIEL", withoutKeyUsage.get("message"));
        assertNull(token(withoutKeyUsage));

        // After cancel the token no longer matches an upload, so save answers that the
        // certificates were not found.
        String token = (String) token(upload("csd.cer", PASS));
        assertEquals(true, session.post("controllers/certificado/cancel.jsp").get("success"));
        assertEquals("No se han encontrado los certificados, envie nuevamente los certificado",
                session.post("controllers/certificado/save.jsp", "token", token).get("message"));
    }
}
