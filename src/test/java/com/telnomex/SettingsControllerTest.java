/*
 * Checks the settings pages of issuer, mail, connector, pagare and FTP: each test saves fields,
 * reads them back through load and puts the earlier values back. Values carry a per-instance
 * suffix, so a value left from before cannot pass as a loaded one.
 */
package com.telnomex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The settings pages that save form fields and load them back. Each save is followed by saving
 * back what load answered before, since other tests share these rows.
 */
class SettingsControllerTest {

    private final WebSession session = WebSession.admin();
    /**
     * Up to six digits after ñ; the non-ASCII letter must also come back intact.
     */
    private final String unique = "ñ" + System.nanoTime() % 1000000;

    private JSONObject load(String area) {
        return (JSONObject) session.post("controllers/" + area + "/load.jsp").get("data");
    }

    /**
     * Saves the fields and answers what load then answers.
     */
    private JSONObject saveAndLoad(String area, String... fields) {
        JSONObject before = load(area);
        try {
            assertEquals(true, session.post("controllers/" + area + "/save.jsp", fields).get("success"));
            return load(area);
        } finally {
            ArrayList<String> back = new ArrayList<>();
            before.forEach((name, value) -> {
                // Only set values are posted back: null, false and empty are left out, so an
                // unchecked box stays unchecked by its absence. true goes back as S, and any other
                // value must be a String.
                if (value != null && !value.equals(false) && !value.equals("")) {
                    back.add((String) name);
                    back.add(value.equals(true) ? "S" : (String) value);
                }
            });
            session.post("controllers/" + area + "/save.jsp", back.toArray(new String[0]));
        }
    }

    /**
     * Saves each name with a unique value and checks that load answers them back.
     */
    private void assertLoadsBack(String area, String... names) {
        String[] fields = new String[names.length * 2];
        for (int i = 0; i < names.length; i++) {
            fields[2 * i] = names[i];
            // For example cp is sent as cp followed by the suffix, such as cpñ123456.
            fields[2 * i + 1] = names[i] + unique;
        }
        JSONObject data = saveAndLoad(area, fields);
        for (String name : names) {
            assertEquals(name + unique, data.get(name), name);
        }
    }

    @Test
    void issuerLoadsBackItsFourteenFields() {
        assertLoadsBack("emisor", "nombre", "calle", "num_ext", "num_int", "colonia", "cp", "municipio", "estado",
                "pais", "email", "contacto", "telefono", "fax", "leyenda");
    }

    @Test
    void mailSettingsLoadBack() {
        assertLoadsBack("correo", "tipo", "host", "port", "cuenta", "usuario", "pass", "auth", "segura", "leyenda");
    }

    @Test
    void connectorKeepsTheCheckboxAsImpresionAndTheRepositoryAsTyped() {
        JSONObject data = saveAndLoad("conector", "impresion", "on", "repositorio", "/facturas" + unique,
                "timbrado", "http://timbrado/" + unique);
        // The checkbox sent as on loads back as true.
        assertEquals(true, data.get("impresion"));
        assertEquals("/facturas" + unique, data.get("repositorio"));
        assertEquals("http://timbrado/" + unique, data.get("timbrado"));

        // A save without impresion turns it off.
        assertEquals(false, saveAndLoad("conector", "repositorio", "/facturas").get("impresion"));
    }

    @Test
    void pagareLegendLoadsBack() {
        assertLoadsBack("configurar_pagare", "pagare");
    }

    @Test
    void ftpIsEnabledWhileAHostIsStoredAndSavingItDisabledClearsTheHost() {
        // enabled is sent as ftp_enabled and loads back as that same text.
        JSONObject data = saveAndLoad("ftp", "enabled", "ftp_enabled", "host", "ftp" + unique, "user", "u" + unique,
                "pass", "p" + unique);
        assertEquals("ftp_enabled", data.get("enabled"));
        assertEquals("ftp" + unique, data.get("host"));
        assertEquals("u" + unique, data.get("user"));
        assertEquals("p" + unique, data.get("pass"));

        // No enabled field: both enabled and host load back empty, even though a host was sent.
        data = saveAndLoad("ftp", "host", "ftp" + unique, "user", "u" + unique);
        assertEquals("", data.get("enabled"));
        assertEquals("", data.get("host"));
    }
}
