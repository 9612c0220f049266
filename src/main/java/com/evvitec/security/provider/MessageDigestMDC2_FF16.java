/*
 * Uses the same MDC2 hash as MessageDigestMDC2 but finishes with the MDCFF16 pad mode, so only the
 * final padding step differs.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

/** Interface to the MDC2 message digest using the MDCFF16 pad mode */

public final class MessageDigestMDC2_FF16 extends MessageDigestBase {
	
	public MessageDigestMDC2_FF16() {
		super(HashType.MDC2, HashPadMode.MDCFF16);
	}
}
