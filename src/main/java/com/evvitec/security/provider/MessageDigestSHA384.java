/*
 * Configures MessageDigestBase for SHA384 and inherits every digest operation from it.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashType;

public
	class MessageDigestSHA384 extends MessageDigestBase {
	public MessageDigestSHA384() {
		super(HashType.SHA384);
	} //end contstructor
}
