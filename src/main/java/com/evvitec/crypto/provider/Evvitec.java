/*
 * Defines a JCA provider named Evvitec whose constructor fills the provider's property table with
 * service entries. Each entry maps a "Type.Algorithm" key to the class name the framework
 * instantiates when that algorithm is requested. Entries under Alg.Alias map an extra name to an
 * algorithm already registered, so both lookups reach the same class. Nothing else runs here; the
 * classes are only reached once the provider is installed and a caller asks for one of these
 * names.
 */
package com.evvitec.crypto.provider;

import java.security.Provider;

public class Evvitec extends Provider
{
  
  public Evvitec()
  {
    // The second argument is the provider version number, passed as a double.
    super("Evvitec", 2.008031E7, "Java Provider from Evvitec A/S");
    
    // KeyGenerator
    final String KEY_GENERATOR = "KeyGenerator";
    // The AES, DES and DESede names each get their own generator class.
    put(KEY_GENERATOR + ".AES", "com.evvitec.crypto.provider.KeyGeneratorAes");
    put(KEY_GENERATOR + ".DES", "com.evvitec.crypto.provider.KeyGeneratorDes");
    put(KEY_GENERATOR + ".DESede", "com.evvitec.crypto.provider.KeyGenerator3Des");
    
    // CIPHERS
    final String CIPHER = "Cipher";
    put(CIPHER + ".AES/ECB", "com.evvitec.crypto.provider.CipherAesECB");
    put(CIPHER + ".AES/CBC", "com.evvitec.crypto.provider.CipherAesCBC");
      
    put(CIPHER + ".DES/ECB", "com.evvitec.crypto.provider.CipherDesECB");
    put(CIPHER + ".DES/CBC", "com.evvitec.crypto.provider.CipherDesCBC");
    // A bare DES request gets the CBC class, the same one as DES/CBC; DESede does the same below.
    put(CIPHER + ".DES", "com.evvitec.crypto.provider.CipherDesCBC");
    
    put(CIPHER + ".DESede/ECB", "com.evvitec.crypto.provider.Cipher3DesECB");
    put(CIPHER + ".DESede/CBC", "com.evvitec.crypto.provider.Cipher3DesCBC");
    put(CIPHER + ".DESede", "com.evvitec.crypto.provider.Cipher3DesCBC");
    
    // One class serves RSA in both directions, and the padding is chosen later through setPadding.
    put(CIPHER + ".RSA", "com.evvitec.crypto.provider.CipherRSA");
    
    put(CIPHER + ".RC2", "com.evvitec.crypto.provider.CipherRC2CBC");
    put(CIPHER + ".RC2/CBC", "com.evvitec.crypto.provider.CipherRC2CBC");
    
    // MAC
    final String MAC = "Mac";
    put(MAC + ".RetailCBC", "com.evvitec.crypto.provider.MacRetailCBC");
    
    // KEYSTORE
    final String KEYSTORE = "KeyStore";
    // The JKS key store type is served by KeyStoreCRM, so requesting JKS from this provider
    // returns that class.
    put(KEYSTORE + ".JKS", "com.evvitec.security.provider.KeyStoreCRM");

    // MESSAGE DIGEST
    final String DIGEST = "MessageDigest";
    
    // SHA ones
    put(DIGEST + ".SHA", "com.evvitec.security.provider.MessageDigestSHA");
    // SHA-1 is an alias resolved to the SHA entry above, not a separate class.
    put("Alg.Alias." + DIGEST + ".SHA-1", "SHA");
    put(DIGEST + ".SHA256", "com.evvitec.security.provider.MessageDigestSHA256");
    put(DIGEST + ".SHA384", "com.evvitec.security.provider.MessageDigestSHA384");
    put(DIGEST + ".SHA512", "com.evvitec.security.provider.MessageDigestSHA512");

    // Others
    put(DIGEST + ".MD4", "com.evvitec.security.provider.MessageDigestMD4");
    put(DIGEST + ".MD5", "com.evvitec.security.provider.MessageDigestMD5");
    put(DIGEST + ".RipeMD160", "com.evvitec.security.provider.MessageDigestRipeMD160");

    // MDC2 with variants
    put(DIGEST + ".MDC2", "com.evvitec.security.provider.MessageDigestMDC2");
    put(DIGEST + ".MDC2/FF16", "com.evvitec.security.provider.MessageDigestMDC2_FF16");
    // MDC2/PADFF16 resolves to the MDC2/FF16 entry.
    put("Alg.Alias." + DIGEST + ".MDC2/PADFF16", "MDC2/FF16");
    put(DIGEST + ".MDC2/Method1", "com.evvitec.security.provider.MessageDigestMDC2_pad1");
    put(DIGEST + ".MDC2/Method2", "com.evvitec.security.provider.MessageDigestMDC2_pad2");

    // SIGNATURES
    final String SIGNATURE = "Signature";
    put(SIGNATURE + ".RSA", "com.evvitec.security.provider.SignatureRSA");
    put(SIGNATURE + ".PKCS1/SHA", "com.evvitec.security.provider.SignaturePKCS1v1SHA");
    // Both SHA1/RSA and SHA1withRSA resolve to PKCS1/SHA, just as the MD5 aliases below resolve to
    // PKCS1/MD5.
    put("Alg.Alias." + SIGNATURE + ".SHA1/RSA", "PKCS1/SHA");
    put("Alg.Alias." + SIGNATURE + ".SHA1withRSA", "PKCS1/SHA");

    put(SIGNATURE + ".PKCS1/MD4", "com.evvitec.security.provider.SignaturePKCS1v1MD4");
    put(SIGNATURE + ".PKCS1/MD5", "com.evvitec.security.provider.SignaturePKCS1v1MD5");
    put("Alg.Alias." + SIGNATURE + ".MD5/RSA", "PKCS1/MD5");
    put("Alg.Alias." + SIGNATURE + ".MD5withRSA", "PKCS1/MD5");
    
        put( SIGNATURE + ".ISO9796", "com.evvitec.security.provider.SignatureISO9796" );


    // Key Pair GENERATORS
    final String KPGEN = "KeyPairGenerator";
    put(KPGEN + ".RSA", "com.evvitec.security.provider.KeyPairGeneratorRSA");
    
    put("SecureRandom.SHA1PRNG", "com.evvitec.security.provider.SecureRandomSHA");
    
    // KeyFactories
    final String KEYFACT = "SecretKeyFactory";
    // SecretKeyFactory is registered only for DESede and RC2; the RSA KeyFactory below is a
    // separate service type.
    put(KEYFACT + ".DESede", "com.evvitec.crypto.provider.KeyFactory3DES");
    put(KEYFACT + ".RC2", "com.evvitec.crypto.provider.KeyFactoryRC2");

    final String KF = "KeyFactory";
    put(KF + ".RSA", "com.evvitec.security.provider.KeyFactoryRSA");

  } // end of constructor

} // end of Evvitec
