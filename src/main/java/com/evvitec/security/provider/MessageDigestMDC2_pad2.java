/*
 * Binds the shared digest engine in MessageDigestBase to the MDC2 hash with MDCmethod2 padding,
 * and inherits all hashing from it.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

/**
 * MDC2 digest, using MDC method 2
 */
public final
	class MessageDigestMDC2_pad2 extends MessageDigestBase {
	/**
	 * Constructor
	 *
	 */
	public MessageDigestMDC2_pad2() {
		super(HashType.MDC2, HashPadMode.MDCmethod2);
	}
}
