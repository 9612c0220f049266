/*
 * Configures MessageDigestBase for SHA512 and inherits every digest operation from it.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

public
	class MessageDigestSHA512 extends MessageDigestBase {
	public MessageDigestSHA512() {
		super(HashType.SHA512);
	} //end contstructor
}
