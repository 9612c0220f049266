/*
 * Common checked base for the padding and parameter errors of this package.
 */
package com.evvitec.crypto.rsa;

public class Pkcs1v1Exception extends Exception {

	public Pkcs1v1Exception(String message) {
		super(message);
	}

}
