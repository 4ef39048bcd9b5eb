/*
 * Plain data holder with no logic: every field starts null and is read back exactly as set, with
 * no parsing, trimming or checks. The one exception is the attachment list, which is created with
 * the bean and has no setter, so callers fill it through the list that getArchivos returns.
 */
package com.galnoza.mail;

import java.util.ArrayList;
import java.util.List;

/**
 * One message for EnvioCorreo: the server settings to send it through, the recipients (separated by
 * ";"), subject, HTML body and attachments. usoDeTLS, usoDeSSL and autenticacion are "S" when on.
 */
public class CorreoBean {

    /**
     * An attachment: its file name, MIME type and bytes.
     */
    public static class Archivo {
        private String nombre;
        private String mimetype;
        private byte[] contenido;

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getMimetype() {
            return mimetype;
        }

        public void setMimetype(String mimetype) {
            this.mimetype = mimetype;
        }

        public byte[] getContenido() {
            return contenido;
        }

        /**
         * Keeps the caller's array itself, not a copy, so later changes to that array change the
         * attachment; getContenido returns that same array.
         */
        public void setContenido(byte[] contenido) {
            this.contenido = contenido;
        }
    }

    /**
     * Held as text; nothing here checks that it is a number.
     */
    private String port;
    private String tipoServidor;
    private String servidorDeCorreo;
    private String cuentaCorreo;
    private String usuarioCorreo;
    private String pwdServidor;
    private String autenticacion;
    /**
     * All recipients in one string; nothing here splits or validates the addresses.
     */
    private String correos;
    private String asunto;
    private String mensaje;
    private String usoDeTLS;
    private String usoDeSSL;
    /**
     * Never null: it is created with the bean and never replaced, since there is no setter, and
     * attachments keep the order in which they are added.
     */
    private List<Archivo> archivos = new ArrayList<Archivo>();

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getTipoServidor() {
        return tipoServidor;
    }

    public void setTipoServidor(String tipoServidor) {
        this.tipoServidor = tipoServidor;
    }

    public String getServidorDeCorreo() {
        return servidorDeCorreo;
    }

    public void setServidorDeCorreo(String servidorDeCorreo) {
        this.servidorDeCorreo = servidorDeCorreo;
    }

    public String getCuentaCorreo() {
        return cuentaCorreo;
    }

    public void setCuentaCorreo(String cuentaCorreo) {
        this.cuentaCorreo = cuentaCorreo;
    }

    public String getUsuarioCorreo() {
        return usuarioCorreo;
    }

    public void setUsuarioCorreo(String usuarioCorreo) {
        this.usuarioCorreo = usuarioCorreo;
    }

    public String getPwdServidor() {
        return pwdServidor;
    }

    public void setPwdServidor(String pwdServidor) {
        this.pwdServidor = pwdServidor;
    }

    public String getAutenticacion() {
        return autenticacion;
    }

    public void setAutenticacion(String autenticacion) {
        this.autenticacion = autenticacion;
    }

    public String getCorreos() {
        return correos;
    }

    public void setCorreos(String correos) {
        this.correos = correos;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getUsoDeTLS() {
        return usoDeTLS;
    }

    public void setUsoDeTLS(String usoDeTLS) {
        this.usoDeTLS = usoDeTLS;
    }

    public String getUsoDeSSL() {
        return usoDeSSL;
    }

    public void setUsoDeSSL(String usoDeSSL) {
        this.usoDeSSL = usoDeSSL;
    }

    /**
     * Returns the live list, not a copy, so adding to it is how attachments are attached, and
     * clearing it empties the bean's own list.
     */
    public List<Archivo> getArchivos() {
        return archivos;
    }
}
