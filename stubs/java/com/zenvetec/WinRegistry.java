/*
 * Stand-in for the Windows registry, which this machine does not have. E3000MainWindow reads the
 * exit password (SQL_PASS) through it. The values come from stubs/registry.properties, or from the
 * file that the system property e3000.registry names; the hive and key are not used.
 */
package com.zenvetec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public class WinRegistry {

    /**
     * The value, or null when it is absent, as the registry answers. The reflection exceptions are
     * those the registry read declares.
     */
    public static String readString(int hkey, String key, String valueName)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Properties values = new Properties();
        try (InputStream input = new FileInputStream(System.getProperty("e3000.registry", "stubs/registry.properties"))) {
            values.load(input);
        } catch (IOException e) {
            return null;
        }
        return values.getProperty(valueName);
    }
}
