package com.telnomex;

import com.telnomex.tomcat.TomcatE3000Controller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * A browser's session against the embedded server that the tests start once per JVM on a free
 * port: it keeps the session cookie and calls the JSPs with form fields as the pages do.
 */
public class WebSession {

    private static TomcatE3000Controller tomcat;
    private static int port;

    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NEVER).build();

    public static synchronized int port() {
        if (tomcat == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            tomcat = new TomcatE3000Controller();
            tomcat.init();
            tomcat.start(port);
        }
        return port;
    }

    /**
     * A new session, logged in as admin.
     */
    public static WebSession admin() {
        WebSession session = new WebSession();
        session.post("controllers/auth/login.jsp", "usuario", "admin", "password", "admin");
        return session;
    }

    /**
     * Posts the fields (name, value, name, value, ...) and answers the raw response.
     */
    public HttpResponse<byte[]> send(String path, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())));
    }

    public JSONObject post(String path, String... fields) {
        return json(send(path, fields));
    }

    /**
     * Posts a multipart form; each part's value is a String field or the byte[] of a file.
     */
    public JSONObject multipart(String path, Object... parts) {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i += 2) {
            String header = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\""
                    + (parts[i + 1] instanceof byte[] ? "; filename=\"" + parts[i] + "\"\r\nContent-Type: application/octet-stream" : "")
                    + "\r\n\r\n";
            body.writeBytes(header.getBytes(StandardCharsets.UTF_8));
            body.writeBytes(parts[i + 1] instanceof byte[] ? (byte[]) parts[i + 1] : ((String) parts[i + 1]).getBytes(StandardCharsets.UTF_8));
            body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return json(send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))));
    }

    public static JSONObject json(HttpResponse<byte[]> response) {
        return (JSONObject) JSONValue.parse(new String(response.body(), StandardCharsets.UTF_8));
    }

    /**
     * The row of a grid (a load handler's aaData) that holds the value, or null.
     */
    public static JSONArray row(JSONObject grid, String value) {
        for (Object row : (JSONArray) grid.get("aaData")) {
            if (((JSONArray) row).contains(value)) {
                return (JSONArray) row;
            }
        }
        return null;
    }

    private HttpResponse<byte[]> send(HttpRequest.Builder request) {
        try {
            return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static URI uri(String path) {
        return URI.create("http://localhost:" + port() + "/" + path);
    }
}
