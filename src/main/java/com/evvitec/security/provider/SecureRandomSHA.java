/*
 * Adapts SHASecureRandom to the SecureRandomSpi contract and creates the generator lazily, so a
 * seed supplied before first use replaces system seeding.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.pseudo.SHASecureRandom;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Implementation of a java.security.SecureRandomSpi with SHA-1.
 */
public
	class SecureRandomSHA extends java.security.SecureRandomSpi {
      private SHASecureRandom _sr = null;

      private static final int SEEDSIZE = 32;

      /**
       * Draws 32 bytes from the platform's strong source, and falls back to a default SecureRandom
       * when no strong algorithm is configured.
       */
      private static byte[] systemSeed() {
         try {
            return SecureRandom.getInstanceStrong().generateSeed(SEEDSIZE);
         } catch (NoSuchAlgorithmException ex) {
            return new SecureRandom().generateSeed(SEEDSIZE);
         }
      }

      protected void
         engineSetSeed(byte[] seed) {
         // The first seed starts the generator; later seeds are mixed into the existing state
         // instead of replacing it.
         if(_sr == null) {
            _sr = new SHASecureRandom(seed);
         } else {
            _sr.mixSeed(seed);
         }
      }


      protected void
         engineNextBytes(byte[] bytes) {
         if(_sr == null)
            _sr =  new SHASecureRandom(systemSeed());

         _sr.nextBytes(bytes);
      }

      protected byte[]
         engineGenerateSeed(int numBytes) {
         if(_sr == null) {
            _sr =  new SHASecureRandom(systemSeed());
         }

         // A size of zero or less yields null rather than an empty array, and the generator has
         // already been created by this point.
         if(numBytes <= 0)
            return null;

         byte[] seed = new byte[numBytes];
         // These seed bytes are ordinary output of the same generator.
         _sr.nextBytes(seed);
         return seed;
      }

} // end SecureRandomSHA
