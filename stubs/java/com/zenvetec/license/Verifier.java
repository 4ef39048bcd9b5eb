/*
 * Stand-in for the licence service, which can't be had here. It finds and accepts no licence:
 * every download answers "" and every verification false.
 */
package com.zenvetec.license;

public class Verifier {

    public static String descargarLicencia(String rfc) {
        return "";
    }

    public static boolean verifyLicense(String license, String rfc) {
        return false;
    }
}
