/*
 * Generates a 16-byte DESede key as two independent 8-byte halves. Each half is drawn again and
 * again until, after odd parity is set, DesKeyUtil accepts it as strong. Only the
 * SecureRandom-only init is supported; init by size or by parameters throws. A generator that was
 * never initialised creates its own SecureRandom on first use.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGenerator3Des extends KeyGeneratorSpi
{
  private SecureRandom _sr = null;
	
  /**
   * Stores the source as given; a null here is replaced by a new SecureRandom when a key is
   * generated.
   */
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
    if(_sr == null){
		_sr = new SecureRandom();
    }
    byte[] newfirstkey, newsecondkey, newkey;
    newfirstkey = new byte[8];
    newsecondkey = new byte[8];
    newkey = new byte[16];
    boolean strongKeyFound = false;
	
    while( !strongKeyFound ){
    _sr.nextBytes(newfirstkey);
    // Parity is forced before the strength test so the test judges the exact bytes that go into
    // the key.
    com.evvitec.crypto.des.DesKeyUtil.forceOddParity(newfirstkey);
    if( com.evvitec.crypto.des.DesKeyUtil.isKeyStrong(newfirstkey) ){
    	strongKeyFound = true;
    }
    }
    strongKeyFound = false;
	
    while( !strongKeyFound ){
    _sr.nextBytes(newsecondkey);
    com.evvitec.crypto.des.DesKeyUtil.forceOddParity(newsecondkey);
    if( com.evvitec.crypto.des.DesKeyUtil.isKeyStrong(newsecondkey) ){
    	strongKeyFound = true;
    }
    }
    // The result is the first half followed by the second half, in bytes 0-7 and 8-15.
    System.arraycopy(newfirstkey, 0, newkey, 0, 8);
    System.arraycopy(newsecondkey, 0, newkey, 8, 8);
	
    try {
      return new SecretKey3Des(newkey);
    } catch (InvalidKeyException ike) {
      return null;
    }
  }
}
