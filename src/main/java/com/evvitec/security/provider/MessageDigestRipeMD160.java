/*
 * Supplies the RIPEMD160 hash type to MessageDigestBase, which does all of the digest work for
 * this class.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/**
 * RipeMD-160 version of the java.security.MessageDigestSpi class.
 */
public final
	class MessageDigestRipeMD160 extends MessageDigestBase {
	/**
	 * Constructor.
	 */
	public MessageDigestRipeMD160() {
		super(HashType.RIPEMD160);
	}
}
