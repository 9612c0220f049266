/*
 * Signals an argument outside the range a Pkcs1v1 operation accepts.
 */
package com.evvitec.crypto.rsa;

public class ParameterOutOfBoundsException extends Pkcs1v1Exception {

	public ParameterOutOfBoundsException(String message) {
		super(message);
	}

}
