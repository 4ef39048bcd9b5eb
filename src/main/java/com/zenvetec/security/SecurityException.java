/*
 * Checked base for key and certificate errors; shadows java.lang.SecurityException here.
 */
package com.zenvetec.security;

public class SecurityException extends Exception {

	private static final long serialVersionUID = 148647232702363526L;

}
