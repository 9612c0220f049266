/*
 * Converts between DESedeKeySpec and SecretKey3Des in both directions and rewraps other secret
 * keys as SecretKey3Des. Key material of 16 or 24 bytes is accepted. When a spec is produced from
 * a 16-byte key, it is widened to the 24 bytes a DESedeKeySpec holds by repeating the first 8
 * bytes. Every failure, including a wrong spec class, is reported as an invalid key or invalid
 * spec exception.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Used for transforming between key specifications and keys
 *
 */
public class KeyFactory3DES extends SecretKeyFactorySpi {
    /**
     * Empty Constructor
     */
    public KeyFactory3DES(){}

    /**
     * Converts a key specification into a DESede key
     * @param keySpec the key specification, a DESedeKeySpec
     * @return the resulting key
     * @throws java.security.spec.InvalidKeySpecException
     */
    public SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException {
       
        // A failed cast, a null spec or an exception from the SecretKey3Des constructor all end as
        // the same InvalidKeySpecException.
        try {
            DESedeKeySpec dks = (DESedeKeySpec)keySpec;
            return new SecretKey3Des(dks.getKey());
        } catch (Exception e) {
            throw new InvalidKeySpecException
                    ("keySpec must be javax.crypto.spec.DESedeKeySpec");
        }
    }

    /**
     * Converts a key to a specified key specification
     * @param key the key
     * @param keySpec the resulting key specification
     * @return the resulting key specification
     * @throws java.security.spec.InvalidKeySpecException
     */
    public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
    throws InvalidKeySpecException {
        try {
            // Compares class names, so only DESedeKeySpec itself matches, not a subclass of it.
            if (! keySpec.getName().equals("javax.crypto.spec.DESedeKeySpec") ){
                System.out.println(keySpec.getName());
               throw new InvalidKeySpecException
                         ("Only javax.crypto.spec.DESedeKeySpec is supported");
            }
            
            byte[] k = key.getEncoded();
            
            if (k == null)
                throw new InvalidKeySpecException
                     ("Invalid key. getEncoded returned null");
            
             // A 16-byte key K1 K2 becomes K1 K2 K1: bytes 0-15 are copied as they are, then bytes
             // 0-7 again at offset 16.
             if (k.length == 16){
               byte[] t = new byte[24];
               System.arraycopy(k, 0, t, 0, 16);
               System.arraycopy(k, 0, t, 16, 8);
               return new DESedeKeySpec(t);
             }
             if (k.length != 24)
               throw new InvalidKeySpecException
                      ("Invalid key. Only supports 16 and 24 byte keys");
             return new DESedeKeySpec(k);
        } catch (InvalidKeyException ike) {
             throw new InvalidKeySpecException(ike.getMessage());
        }
    }

    /**
     * Translates a key to a key for usage with this provider
     * @param key the key to be translated
     * @return the resulting key of this provider
     * @throws java.security.InvalidKeyException
     */
    public SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException {
        byte[] k = key.getEncoded();
        // The length is checked here so that keys of any other size are refused before a
        // SecretKey3Des is built.
        if ((k != null) && ((k.length == 16) || (k.length == 24)))
            return new SecretKey3Des(k);
        throw new InvalidKeyException("Supports only 16 or 24 bytes key material");
    }
}
