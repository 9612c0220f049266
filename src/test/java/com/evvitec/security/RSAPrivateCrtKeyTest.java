/*
 * Builds an RSAPrivateCrtKey from only p, q and d of a JDK key, seals it under a PIN with
 * encryptKey and opens it again with decryptKey. The reopened key must hold the modulus, prime
 * exponents and CRT coefficient the JDK computed, and it must still invert RSA. A PIN that differs
 * by one character must make decryptKey throw EPinException.
 */
package com.evvitec.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

/** The PIN-protected key blob. */
class RSAPrivateCrtKeyTest {

    @Test
    void pinBlobRoundTrip() throws Exception {
        // A fixed seed set on the SUN SHA1PRNG before first use makes key generation repeat across
        // runs, so a failure can be reproduced.
        SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG", "SUN");
        seeded.setSeed(7);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(1024, seeded);
        KeyPair kp = g.generateKeyPair();
        java.security.interfaces.RSAPrivateCrtKey j = (java.security.interfaces.RSAPrivateCrtKey) kp.getPrivate();
        BigInteger n = j.getModulus();
        BigInteger e = ((RSAPublicKey) kp.getPublic()).getPublicExponent();

        RSAPrivateCrtKey key = new RSAPrivateCrtKey(j.getPrimeP(), j.getPrimeQ(), j.getPrivateExponent());
        byte[] pin = "1234".getBytes(StandardCharsets.US_ASCII);
        byte[] blob = key.encryptKey(pin);
        RSAPrivateCrtKey back = RSAPrivateCrtKey.decryptKey(pin, blob);

        assertEquals(n, back.getModulus());
        assertEquals(j.getPrimeExponentP(), back.getPrimeExponentP());
        assertEquals(j.getPrimeExponentQ(), back.getPrimeExponentQ());
        assertEquals(j.getCrtCoefficient(), back.getCrtCoefficient());
        BigInteger d = back.getPrivateExponent();
        // d need not equal the JDK's private exponent; it only has to lie strictly between 0 and
        // n, and the round trip below proves it still inverts e.
        assertTrue(d.signum() > 0 && d.compareTo(n) < 0, "reduced private exponent");
        BigInteger m = BigInteger.valueOf(123456789);
        assertEquals(m, m.modPow(e, n).modPow(d, n));
        // exp applies the private key to the ciphertext m^e mod n and must return m, the same
        // result as the plain modPow above.
        assertEquals(m, back.exp(m.modPow(e, n)));

        // The wrong PIN differs from the right one only in its last byte.
        byte[] wrong = "1235".getBytes(StandardCharsets.US_ASCII);
        assertThrows(EPinException.class, () -> RSAPrivateCrtKey.decryptKey(wrong, blob));
    }
}
