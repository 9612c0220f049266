/*
 * Generates single DES keys of 8 bytes, drawing random bytes again until, with odd parity forced,
 * DesKeyUtil accepts the key as strong. Only init with a SecureRandom is supported and the other
 * init forms throw. Without init, a new SecureRandom is made on the first generateKey.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class KeyGeneratorDes extends KeyGeneratorSpi {
    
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
        if(_sr == null){
            _sr = new SecureRandom();
        }
        byte[] newkey;
        newkey = new byte[8];
        boolean strongKeyFound = false;
        
        // Each pass overwrites all 8 bytes, so a rejected draw leaves nothing behind; the loop has
        // no limit on retries.
        while( !strongKeyFound ){
            _sr.nextBytes(newkey);
            com.evvitec.crypto.des.DesKeyUtil.forceOddParity(newkey);
            if( com.evvitec.crypto.des.DesKeyUtil.isKeyStrong(newkey) ){
                strongKeyFound = true;
            }
        }
        
        try {
            return new SecretKeyDes(newkey);
        } catch (InvalidKeyException ike) {
            return null;
        }
    }
}
