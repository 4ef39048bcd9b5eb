/*
 * Opens the main window once for the whole class and reads its title, status label, button text
 * and icon colour through WindowDriver as the embedded server starts, stops and starts again. Each
 * state is confirmed by probing port 8083 directly.
 */
package com.zenvetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class E3000MainWindowTest {

    private static WindowDriver window;
    private static String opening;

    @BeforeAll
    static void open() throws InterruptedException {
        window = new WindowDriver();
        // An empty state matches the title of any state, so this records the window as it first
        // appears, before it reaches Activo.
        opening = window.state("");
    }

    private static int login() throws Exception {
        return ((HttpURLConnection) new URL("http://localhost:8083/login.jsp").openConnection()).getResponseCode();
    }

    @Test
    void openingStartsTheServerOn8083() throws Exception {
        assertEquals("E3000 - Servidor Web (Iniciando) Iniciando Iniciando... yellow", opening);
        assertEquals("E3000 - Servidor Web (Activo) Activo Detener green", window.state("Activo"));
        assertEquals(200, login());
    }

    @Test
    void detenerStopsTheServerAndIniciarServesOn8083Again() throws Exception {
        // Both tests share one window and their order isn't fixed, so this waits for Activo before
        // pressing the button.
        window.state("Activo");
        E3000MainShell shell = (E3000MainShell) window.shell("E3000 - Servidor Web");
        window.click(shell::getBtnAction);
        assertEquals("E3000 - Servidor Web (Detenido) Detenido Iniciar red", window.state("Detenido"));
        // The stopped server must have closed the port, so a connection is refused.
        assertThrows(ConnectException.class, () -> new Socket("localhost", 8083).close());
        window.click(shell::getBtnAction);
        assertEquals("E3000 - Servidor Web (Activo) Activo Detener green", window.state("Activo"));
        assertEquals(200, login());
    }
}
