/*
 * Thrown when certificate bytes cannot be parsed; carries no message.
 */
package com.zenvetec.security;

public class CertificateException extends SecurityException{
	private static final long serialVersionUID = 6318328538475390894L;
}
