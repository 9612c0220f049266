/*
 * Hands the SHA hash type to MessageDigestBase, and the provider registers this class under both
 * SHA and the SHA-1 alias.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/**
 * SHA-1 version of the java.security.MessageDigestSpi class.
 */
public final
	class MessageDigestSHA extends MessageDigestBase {
	/**
	 * Constructor.
	 */
	public MessageDigestSHA() {
		super(HashType.SHA);
	} //end contstructor

} //end MessageDigestSHA
