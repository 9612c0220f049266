/*
 * Generates AES keys of 16 random bytes, that is 128 bits, with no filtering of the bytes. Only
 * the SecureRandom-only init is supported; init by key size or by parameters throws, so the size
 * can't be changed.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGeneratorAes extends KeyGeneratorSpi {
    private SecureRandom _sr = null;
  protected void engineInit(SecureRandom sr)
  {
      _sr = sr;
  }
  protected void engineInit(AlgorithmParameterSpec aps, SecureRandom sr)
  throws InvalidAlgorithmParameterException
  {
    throw new InvalidAlgorithmParameterException("Not supported.");
  }
  protected void engineInit(int keysize, SecureRandom sr)
  {
    throw new InvalidParameterException("Not supported.");
  }
  protected SecretKey engineGenerateKey()
  {
    // Creates a source on first use when init was never called or was given null.
    if(_sr == null){
		_sr = new SecureRandom();
    }
    byte[] newkey;
    newkey = new byte[16];
    _sr.nextBytes(newkey);
    try {
      return new SecretKeyAes(newkey);
    } catch (InvalidKeyException ike) {
      return null;
    }
  }
}
