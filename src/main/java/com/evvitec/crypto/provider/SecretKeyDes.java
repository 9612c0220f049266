/*
 * Carries an 8-byte key under the name "DES" in RAW format. The constructor rejects null or any
 * other length and keeps the caller's array, while getEncoded always returns a new copy.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

public class SecretKeyDes implements SecretKey {

	private static final String ALGORITHM="DES";
	private byte[] _key=null;

	public SecretKeyDes(byte[] key) throws java.security.InvalidKeyException {

		if ((key==null) || (key.length!=8)) {
			throw new java.security.InvalidKeyException("Wrong number of bytes.");
		}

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
