/*
 * Checks that PrimeGenerator returns primes of the requested bit length in a given residue class
 * with p mod e other than 1, searches upward from a start value, and rejects bad parameters.
 * StrongPrimeGenerator is checked for the r, s, t relations of a Gordon prime. Seeded generators
 * make every run find the same primes.
 */
package com.evvitec.crypto.primes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.crypto.pseudo.SHASecureRandom;
import java.math.BigInteger;
import java.time.Duration;
import java.util.Random;
import org.junit.jupiter.api.Test;

class PrimeGeneratorTest {

  /**
   * Public exponent passed as e; the primes must not be 1 mod it.
   */
  private static final BigInteger E = BigInteger.valueOf(65537);

  @Test
  void primeOfSizeWithResidueAndNotOneModE() throws Exception {
    PrimeGenerator g = new PrimeGenerator(new Random(16));
    // Each pair is {modulus, residue}, and the result must satisfy p mod modulus == residue.
    for (int[] mr : new int[][] {{2, 1}, {4, 3}, {8, 5}, {16, 15}}) {
      BigInteger p = g.getPrime(256, mr[0], mr[1], E);
      assertTrue(p.isProbablePrime(64));
      assertEquals(256, p.bitLength());
      assertEquals(mr[1], p.mod(BigInteger.valueOf(mr[0])).intValue());
      assertNotEquals(BigInteger.ONE, p.mod(E));
    }
    BigInteger start = BigInteger.ONE.shiftLeft(200).add(BigInteger.valueOf(12345));
    BigInteger q = g.getPrime(start, 8, 7);
    assertTrue(q.isProbablePrime(64));
    assertEquals(7, q.mod(BigInteger.valueOf(8)).intValue());
    // The prime may lie below start, but by less than the modulus 8.
    assertTrue(q.compareTo(start.subtract(BigInteger.valueOf(8))) > 0);
    // no prime from 32750 below 2^15 (32761 = 181^2 passes the sieve): the search goes on at 2^15
    assertEquals(BigInteger.valueOf(32771), assertTimeoutPreemptively(Duration.ofSeconds(10), () -> g.getPrime(BigInteger.valueOf(32750), 2, 1)));
  }

  @Test
  void invalidParametersAreRejected() {
    PrimeGenerator g = new PrimeGenerator(new Random(1));
    // Residue 2 mod 8 would make every candidate even, so it is refused.
    assertThrows(EPrimeParameterException.class, () -> g.getPrime(128, 8, 2));
    // A modulus of 6 is refused, while the powers of two used above are accepted.
    assertThrows(EPrimeParameterException.class, () -> g.getPrime(128, 6, 1));
    // An exponent of 4 is refused.
    assertThrows(EPrimeParameterException.class, () -> g.getPrime(128, 4, 1, BigInteger.valueOf(4)));
    StrongPrimeGenerator s = new StrongPrimeGenerator(new Random(1));
    // The strong generator refuses an empty seed.
    assertThrows(EPrimeParameterException.class, () -> s.getPrime(512, new byte[0], 4, 4, E));
  }

  @Test
  void strongPrimeIsGordonPrime() throws Exception {
    StrongPrimeGenerator g = new StrongPrimeGenerator(new SHASecureRandom(new byte[] {1, 2, 3}));
    BigInteger p = g.getPrime(512, new byte[] {4, 5, 6}, 4, 3, E);
    assertTrue(p.isProbablePrime(64));
    assertEquals(512, p.bitLength());
    assertEquals(3, p.mod(BigInteger.valueOf(4)).intValue());
    assertNotEquals(BigInteger.ONE, p.mod(E));
    // r, s and t are fields set by the last getPrime call, read here directly.
    assertTrue(g.r.isProbablePrime(64) && g.s.isProbablePrime(64) && g.t.isProbablePrime(64));
    // The Gordon relations checked here are p ≡ 1 mod r, p ≡ −1 mod s and r ≡ 1 mod t.
    assertEquals(BigInteger.ONE, p.mod(g.r));
    assertEquals(g.s.subtract(BigInteger.ONE), p.mod(g.s));
    assertEquals(BigInteger.ONE, g.r.mod(g.t));
  }
}
