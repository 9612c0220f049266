/*
 * Pins SHASecureRandom's output to a SHA-1 chain computed here with MessageDigest. It also checks
 * that setSeed restarts from the new seed, that mixSeed changes the stream, and that nextInt and
 * nextBigInteger keep their ranges and argument checks.
 */
package com.evvitec.crypto.pseudo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SHASecureRandomTest {

  /** Each group of five bytes: the seed is replaced by its SHA-1, folded 4:1 by XOR. */
  private static byte[] expected(byte[] seed, int n) throws Exception {
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    // The first digest of the seed is only a state; it is hashed again before the first output
    // byte.
    byte[] s = sha.digest(seed);
    byte[] out = new byte[n];
    for (int i = 0; i < n; i++) {
      if (i % 5 == 0)
        s = sha.digest(s);
      // Byte i uses bytes 4j to 4j+3 of the 20-byte digest, where j = i mod 5. For example, byte 7
      // comes from the second digest, bytes 8 to 11.
      out[i] = (byte) (s[i % 5 * 4] ^ s[i % 5 * 4 + 1] ^ s[i % 5 * 4 + 2] ^ s[i % 5 * 4 + 3]);
    }
    return out;
  }

  @Test
  void bytesFollowTheSha1Chain() throws Exception {
    byte[] seed = "seed".getBytes();
    byte[] b = new byte[13];
    new SHASecureRandom(seed).nextBytes(b);
    assertArrayEquals(expected(seed, 13), b);

    SHASecureRandom r = new SHASecureRandom(new byte[] {9});
    // setSeed replaces the seed {9} entirely, so the output equals that of a fresh generator on
    // seed alone.
    r.setSeed(seed);
    byte[] c = new byte[10];
    r.nextBytes(c);
    assertArrayEquals(expected(seed, 10), c);
  }

  @Test
  void mixSeedChangesTheStream() {
    SHASecureRandom a = new SHASecureRandom(new byte[] {1});
    SHASecureRandom b = new SHASecureRandom(new byte[] {1});
    // Both generators start from {1}; only the mixed-in byte differs.
    b.mixSeed(new byte[] {2});
    byte[] x = new byte[20];
    byte[] y = new byte[20];
    a.nextBytes(x);
    b.nextBytes(y);
    assertFalse(Arrays.equals(x, y));
  }

  @Test
  void intsAndBigIntegersWithinRange() {
    SHASecureRandom r = new SHASecureRandom(new byte[] {7});
    for (int i = 0; i < 200; i++) {
      int v = r.nextInt(7);
      assertTrue(v >= 0 && v < 7);
      assertTrue(r.nextBigInteger(70).bitLength() <= 70);
    }
    // Zero bits give ZERO; a negative bit count and a null seed are refused.
    assertEquals(BigInteger.ZERO, r.nextBigInteger(0));
    assertThrows(IllegalArgumentException.class, () -> r.nextBigInteger(-1));
    assertThrows(NullPointerException.class, () -> new SHASecureRandom(null));
  }
}
