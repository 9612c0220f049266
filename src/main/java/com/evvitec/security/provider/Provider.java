/*
 * Registers the library's digest, signature, key pair generator, random number and key store
 * engines with the Java security framework by mapping algorithm names to implementation class
 * names. The framework creates each class by name only when an application asks for that
 * algorithm, so every string here must name a class with a public no-argument constructor.
 */
package com.evvitec.security.provider;

/**
 * A java.security.Provider implementation for the Evvitec Library.
 */
public class Provider extends java.security.Provider {

   /**
    * Constructor.
    */
   public Provider() {
      // Passes the provider name, a version number and a description; the name is what getInstance
      // callers pass to select this provider.
      super ("Evvitec", 1.2008031, "Evvitec JAVA service provider");

      put("MessageDigest.SHA", "com.evvitec.security.provider.MessageDigestSHA");
      // An alias key points at another algorithm name rather than a class, so SHA-1 resolves
      // through the SHA entry above.
      put("Alg.Alias.MessageDigest.SHA-1", "SHA");
      put("MessageDigest.MD4", "com.evvitec.security.provider.MessageDigestMD4");
      put("MessageDigest.MD5", "com.evvitec.security.provider.MessageDigestMD5");
      put("MessageDigest.RipeMD160", "com.evvitec.security.provider.MessageDigestRipeMD160");
      put("MessageDigest.MDC2", "com.evvitec.security.provider.MessageDigestMDC2");
      //MDC2/FF16 provider name and alias
      put("MessageDigest.MDC2/FF16", "com.evvitec.security.provider.MessageDigestMDC2_FF16");
      put("Alg.Alias.MessageDigest.MDC2/PADFF16", "MDC2/FF16");
      put("MessageDigest.MDC2/Method1", "com.evvitec.security.provider.MessageDigestMDC2_pad1");
      put("MessageDigest.MDC2/Method2", "com.evvitec.security.provider.MessageDigestMDC2_pad2");
      put("Signature.RSA", "com.evvitec.security.provider.SignatureRSA");
      put("Signature.PKCS1/SHA", "com.evvitec.security.provider.SignaturePKCS1v1SHA");
      put("Signature.PKCS1/MD4", "com.evvitec.security.provider.SignaturePKCS1v1MD4");
      put("Signature.PKCS1/MD5", "com.evvitec.security.provider.SignaturePKCS1v1MD5");
      put("Signature.ISO9796", "com.evvitec.security.provider.SignatureISO9796");
      put("KeyPairGenerator.RSA", "com.evvitec.security.provider.KeyPairGeneratorRSA");
      put("SecureRandom.SHA1PRNG", "com.evvitec.security.provider.SecureRandomSHA");
      put("KeyStore.CrmKeyStore", "com.evvitec.security.provider.KeyStoreCRM");
   } //end default constructor
} //end Provider
