package com.telnomex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * What the handlers share: writing the whole answer to the response's output stream. Failures to
 * write mean the client went away, so they are printed and not passed on.
 */
public class Controller {

    /**
     * Writes the text in the charset that the response declares, so its accents arrive as sent.
     */
    public static void print(HttpServletResponse response, String text) {
        try {
            print(response, text.getBytes(response.getCharacterEncoding()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void print(HttpServletResponse response, byte[] bytes) {
        try {
            response.getOutputStream().write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole stream to the response, then closes the stream.
     */
    public static void print(HttpServletResponse response, InputStream input) {
        try {
            IOUtils.copy(input, response.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    public static void closeOutput(HttpServletResponse response) {
        try {
            response.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
