/*
 * Thrown for an empty password or an unreadable private key.
 */
package com.zenvetec.security;

public class PrivateKeyException extends SecurityException {

	private static final long serialVersionUID = 7439593880573621913L;
	
}
