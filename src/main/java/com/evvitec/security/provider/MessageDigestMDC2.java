/*
 * Fixes MDC2 with the MDC pad mode, unlike the MD4 and MD5 classes, which take the default of
 * Digest.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

/** Interface to the MDC2 message digest */

public final class MessageDigestMDC2 extends MessageDigestBase {
	
	public MessageDigestMDC2() {
		super(HashType.MDC2, HashPadMode.MDC);
		
	}

}
