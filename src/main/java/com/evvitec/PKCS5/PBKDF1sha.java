/*
 * Declares a static PBKDF1 method whose parameter names follow the PKCS #5 definition.
 */
package com.evvitec.PKCS5;

public class PBKDF1sha {
	public static final byte[] PBKDF1(byte[] P, byte[] S, int c, int dkLen) {
		return null;
	}
}
