/*
 * Converts between key specifications, JCA key interfaces and this package's own RSA key classes.
 * Each conversion tries the supported types in turn by casting, treating ClassCastException as a
 * signal to try the next type. When none fits, it ends in InvalidKeySpecException or
 * InvalidKeyException. Order matters because the JCA CRT spec and CRT interface extend their plain
 * private-key counterparts.
 */
package com.evvitec.security.provider;

import com.evvitec.security.RSAPrivateCrtKey;
import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class KeyFactoryRSA extends KeyFactorySpi {
  // Generate a PrivateKey object from the key specification.
  public PrivateKey engineGeneratePrivate(KeySpec keySpec) 
			throws InvalidKeySpecException {
    try {
      // A CRT spec is tried first, since a cast to RSAPrivateKeySpec would also succeed for
      // RSAPrivateCrtKeySpec, which extends it.
      RSAPrivateCrtKeySpec s = (RSAPrivateCrtKeySpec)keySpec;
      // Only the two primes and the private exponent are passed on; the modulus, public exponent
      // and CRT values in the spec are not read here.
      return new RSAPrivateCrtKey(s.getPrimeP(), s.getPrimeQ(), 
							s.getPrivateExponent());
    } catch (ClassCastException cce) {
      try {
	RSAPrivateKeySpec s = (RSAPrivateKeySpec)keySpec;
	return new RSAPrivateKey(s.getModulus(), s.getPrivateExponent());
      } catch (ClassCastException cce2) {
	throw new InvalidKeySpecException("Unsupported key spec");
      }
    }
  }


  // Generate a PublicKey object from the provided key specification.
  public PublicKey engineGeneratePublic(KeySpec keySpec) 
		throws InvalidKeySpecException {
    try {
      RSAPublicKeySpec s = (RSAPublicKeySpec)keySpec;
      return new RSAPublicKey(s.getModulus(),s.getPublicExponent());
    } catch (ClassCastException cce) {
      throw new InvalidKeySpecException("Unsupported key spec");
    }
  }


  // Returns a specification (key material) of the given key object.
  public KeySpec engineGetKeySpec(Key key, Class keySpec) 
	throws InvalidKeySpecException {
    // Spec classes are matched by exact class name, so a subclass of one of these specs falls
    // through to the final exception.
    if (keySpec.getName().equals("java.security.spec.RSAPrivateCrtKeySpec")) {
      try {
	RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
	return new RSAPrivateCrtKeySpec(k.getModulus(), 
			k.getPublicExponent(), k.getPrivateExponent(), 
			k.getPrimeP(), k.getPrimeQ(), 
			k.getPrimeExponentP(), k.getPrimeExponentQ(), 
			k.getCrtCoefficient());
      } catch (ClassCastException cce) {
	throw new InvalidKeySpecException("Not a CRM crt private key");
      }
    } else if (keySpec.getName().equals("java.security.spec.RSAPrivateKeySpec")) {
      try {
	RSAPrivateKey k = (RSAPrivateKey)key;
	return new RSAPrivateKeySpec(k.getModulus(), k.getPrivateExponent());
      } catch (ClassCastException cce) {
	throw new InvalidKeySpecException("Not a CRM private key");
      }
    } else if (keySpec.getName().equals("java.security.spec.RSAPublicKeySpec")) {
      try {
	RSAPublicKey k = (RSAPublicKey)key;
	return new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
      } catch (ClassCastException cce) {
	throw new InvalidKeySpecException("Not a CRM public key");
      }
    }
    
    // Reached for any requested spec class other than the three named above.
    throw new InvalidKeySpecException("Not a CRM rsa key");
  }


  // Translate the key object provided with a JCA interface to this 
  // provider's own key implementation
  public Key engineTranslateKey(Key key) throws InvalidKeyException {
    try {
      // As in engineGeneratePrivate, the CRT interface is tried before RSAPrivateKey, which it
      // extends. Public keys are tried last.
      java.security.interfaces.RSAPrivateCrtKey k = 
			(java.security.interfaces.RSAPrivateCrtKey)key;
      return new RSAPrivateCrtKey(k.getPrimeP(), k.getPrimeQ(),
					k.getPrivateExponent());
    } catch (ClassCastException cce) {
      try {
	java.security.interfaces.RSAPrivateKey k = 
				(java.security.interfaces.RSAPrivateKey)key;
	return new RSAPrivateKey(k.getModulus(), k.getPrivateExponent());
      } catch (ClassCastException cce2) {
	try {
	  java.security.interfaces.RSAPublicKey k = 
				(java.security.interfaces.RSAPublicKey)key;
	  return new RSAPublicKey(k.getModulus(), k.getPublicExponent());
	} catch (ClassCastException cce3) {
	  throw new InvalidKeyException("Unsupported key type");
	}
      }
    }
  }
}
