/*
 * Carries RC2 key bytes of any length in RAW format, with no check in the constructor; getEncoded
 * copies the stored array on each call.
 */
package com.evvitec.crypto.provider;

import javax.crypto.SecretKey;

public class SecretKeyRC2 implements SecretKey {

	private static final String ALGORITHM="RC2";
	private byte[] _key=null;

	public SecretKeyRC2(byte[] key) {
		_key=key;
	}

	public String getAlgorithm() {
		return ALGORITHM;
	}

	public byte[] getEncoded() {

		byte[] copyOfKey=new byte[_key.length];
		System.arraycopy(_key,0,copyOfKey,0,_key.length);
		return copyOfKey;


	}

	public String getFormat() {
		return "RAW";
	}

}
