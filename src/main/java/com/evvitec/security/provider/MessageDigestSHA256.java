/*
 * Binds the MessageDigestBase machinery to HashType.SHA256 through its only constructor.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/** Interface to the SHA-256 message digest */

public class MessageDigestSHA256 extends MessageDigestBase {

	public MessageDigestSHA256() {
		super(HashType.SHA256);
	}
	
}
