/*
 * Another MDC2 variant that differs from MessageDigestMDC2 only in passing the MDCmethod1 pad mode
 * to the final step.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

/** Interface to the MDC2 message digest using padding method 1 */

public final class MessageDigestMDC2_pad1 extends MessageDigestBase {
	
	public MessageDigestMDC2_pad1() {
		super(HashType.MDC2, HashPadMode.MDCmethod1);
	}
}
