/*
 * Checked exception for an encoded block that Pkcs1v1Pad.Unpad cannot split.
 */
package com.evvitec.crypto.rsa;

public class CorruptEncryptionBlockException extends Pkcs1v1Exception {

	public CorruptEncryptionBlockException(String message) {
		super(message);
	}

}
