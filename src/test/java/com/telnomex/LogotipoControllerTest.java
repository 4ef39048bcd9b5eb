/*
 * Checks the logo and cedula image handlers: an upload answers a token, get_ shows the uploaded
 * image as JPEG for that token, and save.jsp stores both tokens' images so a later session sees
 * them without a token. The two parameter rows are snapshotted as each test instance is built and
 * put back or deleted after each test.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvetec.e2500.dao.DbManager;

import dominio.Parametro;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Its own JVM (surefire reuseForks=false): the handler makes SWT's Display, which the window tests make too.
 */
class LogotipoControllerTest {

    private static final String[] KEYS = {"IMAGEN_LOGOTIPO", "IMAGEN_CEDULA"};

    private final WebSession session = WebSession.admin();
    /**
     * Read at construction, before the test body changes the rows; null means the key had no row.
     */
    private final Parametro[] before = {get(KEYS[0]), get(KEYS[1])};

    private static Parametro get(String key) {
        return DbManager.getInstance().getById(Parametro.class, key);
    }

    @AfterEach
    void putBack() {
        for (int i = 0; i < KEYS.length; i++) {
            // Restores each earlier row, or deletes one the test created where none existed.
            if (before[i] != null) {
                DbManager.getInstance().createOrUpdate(before[i]);
            } else if (get(KEYS[i]) != null) {
                DbManager.getInstance().delete(get(KEYS[i]));
            }
        }
    }

    private static byte[] image(String format, int width) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Height 4 is fixed; the width tells the uploads apart after conversion.
        ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), format, bytes);
        return bytes.toByteArray();
    }

    private JSONObject upload(String field, byte[] image) {
        return session.multipart("controllers/logotipo/upload_" + field + ".jsp", field, image);
    }

    private static byte[] show(WebSession session, String field, String... token) throws IOException {
        byte[] jpeg = session.send("controllers/logotipo/get_" + field + ".jsp", token).body();
        // The body must open with the JPEG start marker FF D8, so an error page fails here.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
        return jpeg;
    }

    @Test
    void uploadsShowAsJpegUntilSaveStoresThem() throws IOException {
        String logo = null;
        int width = 5;
        // Widths are 6, 7 and 8, as width is raised before each use; each JPEG keeps its source
        // width, and logo ends as the JPEG upload's token.
        for (String format : new String[] {"png", "gif", "jpeg"}) {
            logo = (String) upload("logotipo", image(format, ++width)).get("token");
            byte[] shown = show(session, "logotipo", "token", logo);
            assertEquals(width, ImageIO.read(new ByteArrayInputStream(shown)).getWidth(), format);
        }
        String cedula = (String) upload("cedula", image("png", 20)).get("token");
        byte[] logoJpeg = show(session, "logotipo", "token", logo);
        byte[] cedulaJpeg = show(session, "cedula", "token", cedula);

        assertEquals(true, session.post("controllers/logotipo/save.jsp", "logotipo", logo, "cedula", cedula).get("success"));
        // A new session without a token must get the stored images byte for byte.
        WebSession other = WebSession.admin();
        assertArrayEquals(logoJpeg, show(other, "logotipo"));
        assertArrayEquals(cedulaJpeg, show(other, "cedula"));
    }

    @Test
    void aFileThatIsNoImageOrNoFileIsRefused() {
        JSONObject answer = upload("cedula", "no es imagen".getBytes());
        assertEquals(false, answer.get("success"));
        assertEquals("Ocurrio un error al cargar la imagen, los formatos soportados son png, jpg y gif", answer.get("message"));
        // A multipart without the logotipo part gets the very same answer as bad image bytes.
        JSONObject noFile = session.multipart("controllers/logotipo/upload_logotipo.jsp", "otro", "x");
        assertEquals(answer, noFile);
    }
}
