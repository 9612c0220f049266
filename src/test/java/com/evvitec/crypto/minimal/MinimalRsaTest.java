/*
 * Builds a 1024-bit RSA key pair once from a seeded Random and checks ISO 9796-1 signatures over
 * MDC-4 digests. It loads the private key from a password-encrypted CFPKR byte layout and checks
 * edge cases of PrimeInt, PrimeExp, PrimeGenerator and UByteArray. It also checks that
 * SeedGenerator turns a failing platform random generator into an IllegalStateException.
 */
package com.evvitec.crypto.minimal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.crypto.minimal.keygeneration.DESede_CBC_encrypt;
import com.evvitec.crypto.minimal.keygeneration.PrimeGenerator;
import com.evvitec.crypto.minimal.keygeneration.RSAKeyPair;
import com.evvitec.crypto.minimal.keygeneration.SeedGenerator;
import java.math.BigInteger;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MinimalRsaTest {

  /**
   * Set once in generate before any test runs; the tests only read it.
   */
  private static RSAKeyPair pair;

  @BeforeAll
  static void generate() throws Exception {
    // The fixed seed gives the same key on every run.
    pair = new RSAKeyPair(1024, 3, new Random(1024));
  }

  /** The ISO 9796-1 block of a 16-byte MDC-4 digest: digest bytes every second byte from the end, nibble 6 last. */
  private static void assertSignatureOf(byte[] message, byte[] sig) {
    // 1024 bits give a 128-byte signature.
    assertEquals(128, sig.length);
    byte[] block = pair.publicKey.exp(sig);
    byte[] digest = MDC4.digest(message);
    int last = block.length - 1;
    assertEquals(0x06, block[last] & 0x0F);
    assertEquals(digest[15] & 0x0F, (block[last] >> 4) & 0x0F);
    // Digest byte 15 - i sits 2 * i bytes before the end, e.g. digest[14] at block[last - 2].
    for (int i = 1; i < 16; i++)
      assertEquals(digest[15 - i], block[last - 2 * i]);
  }

  @Test
  void generatedKeySigns() {
    assertTrue(pair.privateKey.verifyKey());
    assertEquals(1024, pair.privateKey.getModulusbitLength());
    byte[] msg = "minimal".getBytes();
    byte[] sig = pair.privateKey.sign(msg);
    assertSignatureOf(msg, sig);
  }

  /** A CFPKR file around the encrypted key, as the password constructor reads it. */
  private static byte[] cfpkr(byte[] password) {
    // The first and second 8 bytes of the password's SHA-1 digest are passed to DESede_CBC_encrypt
    // together with the encoded private key.
    byte[] c = SHA1.digest(password);
    byte[] enc = DESede_CBC_encrypt.encrypt(Arrays.copyOfRange(c, 0, 8), Arrays.copyOfRange(c, 8, 16), pair.privateKey.encode());
    // A 100-byte header, 6 more bytes, the encrypted key from offset 106, then 8 trailing bytes;
    // 398 is stored little-endian in bytes 28 and 29.
    byte[] file = new byte[100 + 6 + enc.length + 8];
    file[8] = 4;
    file[26] = 100;
    file[28] = (byte) (398 & 0xff);
    file[29] = (byte) (398 >> 8);
    file[102] = 64;
    System.arraycopy(enc, 0, file, 106, enc.length);
    return file;
  }

  @Test
  void keyFileDecryptsWithItsPasswordOnly() throws Exception {
    byte[] file = cfpkr("secret".getBytes());
    RSAPrivateKey key = new RSAPrivateKey(file, "secret".getBytes());
    assertArrayEquals(pair.privateKey.getModulus(), key.getModulus());
    byte[] msg = "from file".getBytes();
    assertSignatureOf(msg, key.sign(msg));
    // A wrong password throws BadPasswordException, while 100 zero bytes with no valid layout
    // throw IllegalArgumentException.
    assertThrows(BadPasswordException.class, () -> new RSAPrivateKey(file, "wrong".getBytes()));
    assertThrows(IllegalArgumentException.class, () -> new RSAPrivateKey(new byte[100], "secret".getBytes()));
  }

  @Test
  void arithmeticOnEdgeInputs() throws Exception {
    // same length and top word as the divisor, but smaller: it is its own remainder
    byte[] u = HexFormat.of().parseHex("8000000000000003");
    assertArrayEquals(u, new PrimeInt(u).mod(new PrimeInt(HexFormat.of().parseHex("8000000000000005"))).toByteArray());
    // CRT exponentiation with q above p
    BigInteger p = BigInteger.valueOf(1000037), q = BigInteger.valueOf(3000017), e = BigInteger.valueOf(3), x = BigInteger.valueOf(4);
    // The arguments are p, q, q⁻¹ mod p, p⁻¹ mod q, the two CRT exponents, and x.
    byte[] s = PrimeExp.exp(p.toByteArray(), q.toByteArray(), q.modInverse(p).toByteArray(), p.modInverse(q).toByteArray(),
        e.modInverse(p.subtract(BigInteger.ONE)).toByteArray(), e.modInverse(q.subtract(BigInteger.ONE)).toByteArray(), x.toByteArray());
    BigInteger c = new BigInteger(1, s).modPow(e, p.multiply(q));
    // Raising s to e mod pq must give back either x or pq - x; both are accepted.
    assertTrue(c.equals(x) || c.equals(p.multiply(q).subtract(x)), c.toString());
    // no prime from 32750 below 2^15 (32761 = 181^2 passes the sieve): the search goes on at 2^15
    PrimeInt prime = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new PrimeGenerator(new Random(1)).getPrime(new PrimeInt(new byte[] {0x7f, (byte) 0xee}), 2, 1));
    // The search starts at 0x7fee = 32750 and must return 0x8003 = 32771; the timeout stops a
    // search that never ends.
    assertArrayEquals(new byte[] {(byte) 0x80, 0x03}, prime.toByteArray());
    // three bits from bit 0 leave the other five
    byte[] b = {(byte) 0xFF};
    UByteArray.clearBits(b, 0, 3);
    // Bit 0 is the least significant, so clearing three bits from it turns 0xFF into 0xF8.
    assertEquals((byte) 0xF8, b[0]);
  }

  /** A platform generator that cannot give a seed. */
  public static class FailingRandom extends SecureRandomSpi {
    protected void engineSetSeed(byte[] seed) {}
    protected void engineNextBytes(byte[] bytes) { throw new ProviderException("no entropy"); }
    protected byte[] engineGenerateSeed(int n) { throw new ProviderException("no entropy"); }
  }

  @Test
  void seedGeneratorRaisesThePlatformFailure() {
    Provider failing = new Provider("FailingRandom", "1", "") {};
    failing.put("SecureRandom.Failing", FailingRandom.class.getName());
    // Position 1 puts the failing provider ahead of all the others; the finally block removes it
    // so later tests get the normal generators back.
    Security.insertProviderAt(failing, 1);
    try {
      // The ProviderException thrown by the generator must reach the caller as an
      // IllegalStateException.
      assertThrows(IllegalStateException.class, () -> SeedGenerator.generateSeed(2));
    } finally {
      Security.removeProvider("FailingRandom");
    }
  }
}
