/*
 * Converts between SecretKeySpec and SecretKeyRC2 and rewraps other secret keys as SecretKeyRC2.
 * The length of the key material is not checked here, so any limit is left to the SecretKeyRC2
 * constructor. Null material and wrong spec classes are reported as exceptions.
 */
package com.evvitec.crypto.provider;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

public class KeyFactoryRC2 extends SecretKeyFactorySpi
{
  public KeyFactoryRC2()
  {
  }

  /**
   * Converts a key specification into a RC2 key
   * @param keySpec the key specification, a SecretKeySpec
   * @return the resulting key
   * @throws java.security.spec.InvalidKeySpecException
   */
  public SecretKey engineGenerateSecret(KeySpec keySpec)
  throws InvalidKeySpecException {
      try {
          // A failed cast, a null spec or an exception from SecretKeyRC2 all end as this one
          // InvalidKeySpecException.
          SecretKeySpec dks = (SecretKeySpec)keySpec;
          return new SecretKeyRC2(dks.getEncoded());
      } catch (Exception e) {
          throw new InvalidKeySpecException
                  ("keySpec must be javax.crypto.spec.SecretKeySpec");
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

      // Uses an exact class name comparison, so subclasses of SecretKeySpec are refused.
      if (! keySpec.getName().equals("javax.crypto.spec.SecretKeySpec") ){
         throw new InvalidKeySpecException
                   ("Only javax.crypto.spec.SecretKeySpec is supported");
      }

      byte[] k = key.getEncoded();

      if (k == null)
          throw new InvalidKeySpecException
               ("Invalid key. getEncoded returned null");

        // The spec is labelled "RC2" whatever algorithm name the given key reports.
        return new SecretKeySpec(k, "RC2");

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
      if (k == null)
        throw new InvalidKeyException("Key material is null");
      // Only null is rejected; any non-null byte array is passed on to SecretKeyRC2.
      return new SecretKeyRC2(k);
  }
}
