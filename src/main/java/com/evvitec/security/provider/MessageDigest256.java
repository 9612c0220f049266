package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/** Interface to the SHA-256 message digest */

public class MessageDigest256 extends MessageDigestBase {

	public MessageDigest256() {
		super(HashType.SHA256);
	}
	
}
