/*
 * Same as the MD4 class, but with HashType.MD5 and the default pad mode.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

/** Interface to the MD5 message digest */

public final class MessageDigestMD5 extends MessageDigestBase {
	
	public MessageDigestMD5() {
		super(HashType.MD5);
	}

}
