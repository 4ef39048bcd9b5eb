/*
 * Handles the certificate (CSD) setup screen in two steps: an upload is checked and held in the
 * session, then a save stores it in the database. verificarDatos runs a chain of checks on a
 * certificate, a private key and its password, and records each result as a flag in
 * CertificadoInformation; toJson turns those flags into the client payload. upload uses the same
 * checks, and only when every stage passes does it put the three files and a random hex token into
 * the session. save needs that token back and then persists the staged data, while cancel removes
 * the staged data. load checks whatever certificate is already stored and never returns the raw
 * key material.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.CertificadoActions;
import com.zenvetec.e2500.dao.actions.IssuerActions;
import com.zenvetec.sat.csd.CSDCertificateHelper;
import com.zenvetec.security.RSASecurity;
import com.zenvetec.utils.MultipartHandler;

import dominio.Certificado;
import dominio.Issuer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;

public class CertificadoController {
    /**
     * These four session attributes carry one verified upload from upload to save; upload sets all
     * four together, and cancel removes all four.
     */
    private static final String CERTIFICATE_SESSION_KEY = "CERTIFICATE_SESSION_KEY";
    private static final String PKEY_SESSION_KEY = "PKEY_SESSION_KEY";
    private static final String PASS_SESSION_KEY = "PASS_SESSION_KEY";
    private static final String CERTIFICATE_TOKEN_SESSION_KEY = "CERTIFICATE_TOKEN_SESSION_KEY";

    /**
     * Flags are filled in stages by verificarDatos. The defaults (empty text, all flags false) are
     * also the answer load gives when no certificate is stored.
     */
    private static class CertificadoInformation {
        public String nombre = "";
        public String rfc = "";
        public String valido_desde = "";
        public String valido_hasta = "";
        /**
         * These text fields end up holding only the placeholder written at the end of
         * verificarDatos, so the key, password and certificate bytes are not sent back.
         */
        public String llave_privada = "";
        public String llave_pass = "";
        public String certificado = "";

        public boolean csd = false;
        public boolean rfc_activo = false;
        public boolean certificado_valido = false;
        public boolean pkey_valido = false;
        public boolean csd_completo = false;

    }

    /**
     * Text values sit at the top level, with the key and certificate under "_text" names, and the
     * five flags are nested under "estados". upload strips the three secret-text keys from this
     * object after building it.
     */
    private static JSONObject toJson(CertificadoInformation informacion) {
        JSONObject data = new JSONObject();
        data.put("nombre", informacion.nombre);
        data.put("rfc", informacion.rfc);
        data.put("valido_desde", informacion.valido_desde);
        data.put("valido_hasta", informacion.valido_hasta);
        data.put("llave_privada_text", informacion.llave_privada);
        data.put("llave_pass", informacion.llave_pass);
        data.put("certificado_text",  informacion.certificado);

        JSONObject estados = new JSONObject();
        estados.put("csd", informacion.csd);
        estados.put("certificado_valido", informacion.certificado_valido);
        estados.put("pkey_valido", informacion.pkey_valido);
        estados.put("csd_completo", informacion.csd_completo);
        estados.put("rfc_activo" , informacion.rfc_activo);

        data.put("estados", estados);

        return  data;
    }


    /**
     * Each stage runs only after the ones it depends on succeed, and each one can set csd_completo
     * back to false. A flag is therefore true only if its own stage ran and passed.
     */
    public static CertificadoInformation verificarDatos(byte[] certificado, byte[] llave_privada, String llave_pass) {
        CertificadoInformation informacion = new CertificadoInformation();

        X509Certificate certificate = null;
        try {
            certificate = RSASecurity.INSTANCE.loadCertificate(certificado);
            informacion.certificado_valido = true;
        } catch (com.zenvetec.security.SecurityException e) {
            informacion.certificado_valido = false;
        }

        RSAPrivateKey pkey = null;
        try {
            // llave_pass is dereferenced here, so callers must pass a non-null password. A wrong
            // password and an unreadable key both end in the catch and leave pkey_valido false.
            pkey =  RSASecurity.INSTANCE.loadPrivateKey(llave_privada, llave_pass.toCharArray());
            informacion.pkey_valido = true;
        } catch (com.zenvetec.security.SecurityException e) {
            informacion.pkey_valido = false;
        }

        // The pair is compared only when both parsed; otherwise pkey or certificate would still be
        // null.
        if (informacion.certificado_valido &&  informacion.pkey_valido) {
            informacion.csd_completo = RSASecurity.INSTANCE.verifyPrivateKeyAndCertificate(pkey, certificate);
        }

        // Subject data is read only from a certificate that matched its key. csd_completo is then
        // narrowed to the CSD flag.
        if (informacion.csd_completo) {
            CSDCertificateHelper helper = new CSDCertificateHelper(certificate );
            informacion.nombre = helper.getNombre();
            informacion.rfc = helper.getRfc();
            informacion.valido_desde = helper.getValidoDesde();
            informacion.valido_hasta = helper.getValidoHasta();
            informacion.csd = helper.isCSD();

            informacion.csd_completo = informacion.csd;

            if (informacion.csd_completo) {
                Issuer issuer =  IssuerActions.INSTANCE.getIssuer();
                // When no issuer is stored, or it has no RFC, this comparison is skipped:
                // rfc_activo stays false, but csd_completo keeps the value taken from csd.
                if (issuer != null && issuer.getRfc() != null) {
                    informacion.rfc_activo = informacion.rfc.equals(issuer.getRfc());
                    informacion.csd_completo = informacion.rfc_activo;
                }
            }
        }

        // The placeholder replaces the texts whatever the verification found, so the client sees
        // only that a value is assigned.
        informacion.llave_privada = "*ASIGNADO*";
        informacion.certificado = "*ASIGNADO*";
        informacion.llave_pass = "*ASIGNADO*";

        return informacion;
    }

    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            Certificado certificado = CertificadoActions.INSTANCE.getCertificado();
            // Before any certificate is saved there is nothing to verify: every state is false.
            CertificadoInformation informacion = certificado == null ? new CertificadoInformation() :
                    verificarDatos(certificado.getCertificado(), certificado.getPrivateKey(), certificado.getPassword());

            JSONObject data = toJson(informacion);

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de cargar los datos de configuración");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    public static void upload(HttpServletRequest request, HttpServletResponse response) {
        response.setContentType("text/html");

        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {
            // Obtención de los datos
            String password = null;
            byte[] llave_privada = null;
            byte[] certificado = null;
            MultipartHandler handler = new MultipartHandler(request);

            // Each of the three parts is read fully into memory. Any exception while reading them
            // falls to the generic Exception handler below.
            llave_privada = IOUtils.toByteArray(handler.getItem("llave_privada").getInputStream());
            certificado = IOUtils.toByteArray(handler.getItem("certificado").getInputStream());
            password = IOUtils.toString(handler.getItem("llave_pass").getInputStream(), "UTF8");

            // Verificación
            CertificadoInformation informacion =
                    verificarDatos(certificado, llave_privada, password);


            JSONObject data = toJson(informacion);
            // A fresh upload does not echo the three text entries, not even as placeholders.
            data.remove("llave_privada_text");
            data.remove("llave_pass");
            data.remove("certificado_text");

            // Only a pair that passed every stage is staged and given a token; in any other case
            // the session keeps whatever an earlier upload staged.
            if (informacion.csd_completo) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(certificado);
                digest.update(llave_privada);
                digest.update(password.getBytes());
                // Random salt so the token cannot be predicted
                byte[] salt = new byte[16];
                new SecureRandom().nextBytes(salt);
                digest.update(salt);
                // The signum 1 makes the digest read as a positive number, and hex formatting
                // drops leading zeros. For example, a digest starting with bytes 0x00 0x1f gives a
                // token starting "1f" that is shorter than 32 characters. The token is never
                // empty, since even zero formats as "0".
                String token = new BigInteger(1, digest.digest()).toString(16);

                // The raw bytes and password stay in the session until save or cancel; save reads
                // them back only after the token matches.
                request.getSession().setAttribute(CERTIFICATE_SESSION_KEY, certificado);
                request.getSession().setAttribute(PKEY_SESSION_KEY, llave_privada);
                request.getSession().setAttribute(PASS_SESSION_KEY, password);
                request.getSession().setAttribute(CERTIFICATE_TOKEN_SESSION_KEY, token);
                data.put("token", token);
            }

            // Preparación de la respuesta
            jsonResponse.put("data", data);
            // success is true even when verification fails; the client learns the outcome from the
            // flags and the message.
            jsonResponse.put("success", true);
            // The checks follow the order of the verification stages, so the first false flag in
            // this order chooses the message. When every flag is true, no message is added.
            if (!informacion.certificado_valido) {
                jsonResponse.put("message", "El certificado no es valido");
            } else if (!informacion.pkey_valido) {
                jsonResponse.put("message", "La llave privada y/o la contraseña no corresponden");
            } else if (!informacion.csd) {
                jsonResponse.put("message", "El certificado no parece un CSD, posiblemente sea una FIEL");
            } else if (!informacion.rfc_activo) {
                jsonResponse.put("message", "El RFC no esta activo en el sistema, active la licencia con el RFC antes " +
                        "de cambiar su CSD");
            } else if (!informacion.csd_completo) {
                jsonResponse.put("message", "El certificado y la llave privada no corresponde");
            }

        } catch (DbErrorException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "Se perdio la conexión a la base de datos al tratar de procesar la " +
                    "petición");
        } catch (Exception e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "No se logro procesar los certificados, intentelo nuevamente");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    /**
     * Removing an attribute that is absent does nothing, so cancel always answers with success,
     * even when nothing was staged.
     */
    public static void cancel(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        request.getSession().removeAttribute(CERTIFICATE_SESSION_KEY);
        request.getSession().removeAttribute(PKEY_SESSION_KEY);
        request.getSession().removeAttribute(PASS_SESSION_KEY);
        request.getSession().removeAttribute(CERTIFICATE_TOKEN_SESSION_KEY);

        jsonResponse.put("success", true);
        jsonResponse.put("message", "Se ha borrado la información temporal del certificado.");

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();

        try {
            // A missing token means no verified upload is staged in this session, or that cancel
            // or an earlier save cleared it.
            Object oToken = request.getSession().getAttribute(CERTIFICATE_TOKEN_SESSION_KEY);
            if (oToken != null && oToken instanceof String) {
                String token = (String) oToken;

                String requestToken = request.getParameter("token");
                // A missing parameter becomes "", which can never equal a stored token, because
                // the hex token is never empty.
                if (requestToken == null) {
                    requestToken = "";
                }

                if (requestToken.equals(token)) {
                    byte[] cert = (byte[]) request.getSession().getAttribute(CERTIFICATE_SESSION_KEY);
                    byte[] pkey = (byte[]) request.getSession().getAttribute(PKEY_SESSION_KEY);
                    String password = (String) request.getSession().getAttribute(PASS_SESSION_KEY);

                    // If a certificate row already exists it is overwritten; otherwise a new
                    // object is filled. In both cases the same update call stores it.
                    Certificado certificate = CertificadoActions.INSTANCE.getCertificado();
                    if (certificate == null) certificate = new Certificado();

                    certificate.setCertificado(cert);
                    certificate.setPrivateKey(pkey);
                    certificate.setPassword(password);

                    CertificadoActions.INSTANCE.update(certificate);

                    jsonResponse.put("success", true);

                    // Removing the token makes it single-use: a second save with the same token
                    // gets the "No se han encontrado" message.
                    request.getSession().removeAttribute(CERTIFICATE_TOKEN_SESSION_KEY);
                    request.getSession().removeAttribute(CERTIFICATE_SESSION_KEY);
                } else {
                    jsonResponse.put("success", false);
                    jsonResponse.put("message", "El token del certificado es invalido o ha expirado, envie " +
                            "nuevamente el certificado");
                }
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se han encontrado los certificados, envie nuevamente los certificado");
            }
        } catch (DbErrorException e) {
            jsonResponse.put("success", false);
            jsonResponse.put("message", "No se logro guardar el certificado en la base de datos");
        }

        Controller.print( response , jsonResponse.toJSONString() );
        Controller.closeOutput(response);
    }



}
