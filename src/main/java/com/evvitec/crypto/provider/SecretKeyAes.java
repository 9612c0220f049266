/*
 * Carries the key under the algorithm name "AES" in RAW format. The constructor rejects null or
 * any length but 16 and keeps a reference to the caller's array, so later changes to that array
 * show through. getEncoded returns a new copy each time, so callers cannot change the stored
 * bytes.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

//----------------------------------------------------------------
// Represents a 128-bit AES key.
//----------------------------------------------------------------
public class SecretKeyAes implements SecretKey {

	private static final String ALGORITHM="AES";
	private byte[] _key=null;

	public SecretKeyAes(byte[] key) throws java.security.InvalidKeyException {

		if ((key==null) || (key.length!=16)) {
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
