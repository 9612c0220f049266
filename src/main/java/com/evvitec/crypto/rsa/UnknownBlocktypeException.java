/*
 * Subclass of Pkcs1v1Exception whose only constructor passes its message to the parent.
 */
package com.evvitec.crypto.rsa;

public class UnknownBlocktypeException extends Pkcs1v1Exception {

	public UnknownBlocktypeException(String message) {
		super(message);
	}

}
