/*
 * Runs WindowDriver.main in a child JVM with this JVM's classpath, so that the System.exit which
 * the right password triggers ends only the child. The test then checks the child's printed lines
 * and its exit code.
 */
package com.zenvetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class E3000MainWindowSalirTest {

    /** The right password calls System.exit, so the window runs in a child JVM (WindowDriver.main). */
    @Test
    void salirEndsTheProgramOnlyWithTheRegistryPassword() throws Exception {
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), WindowDriver.class.getName())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertTrue(child.waitFor(120, TimeUnit.SECONDS));
            assertEquals("incorrecta true\ncancelado true\n", new String(child.getInputStream().readAllBytes()));
            // WindowDriver.main falls back to System.exit(3) after 10 s, so 0 shows that the
            // password itself ended the program.
            assertEquals(0, child.exitValue());
        } finally {
            child.destroyForcibly();
        }
    }
}
