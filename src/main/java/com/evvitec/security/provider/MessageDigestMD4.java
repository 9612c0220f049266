/*
 * Fixes the hash to MD4 with the default pad mode of Digest.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/** Interface to the MD4 message digest */

public final class MessageDigestMD4 extends MessageDigestBase {

	public MessageDigestMD4() {
		super(HashType.MD4);
	}

}
