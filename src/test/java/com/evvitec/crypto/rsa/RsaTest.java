/*
 * Uses one JDK-generated 1024-bit key pair, rewrapped as this package's RSAPrivateKey and
 * RSAPublicKey. It checks Pkcs1v1 signatures and encryption against the JDK in both directions,
 * and ISO 9796-1 message recovery in Signature. The block and sign helpers rebuild and re-sign raw
 * blocks so the tests can check what verify refuses.
 */
package com.evvitec.crypto.rsa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RsaTest {

  private static KeyPair jdk;
  private static RSAPrivateKey priv;
  private static RSAPublicKey pub;

  @BeforeAll
  static void keys() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(1024);
    jdk = g.generateKeyPair();
    RSAPrivateCrtKey k = (RSAPrivateCrtKey) jdk.getPrivate();
    // Our private key gets only the modulus and private exponent, so our side works without the
    // CRT values.
    priv = new RSAPrivateKey(k.getModulus(), k.getPrivateExponent());
    pub = new RSAPublicKey(k.getModulus(), k.getPublicExponent());
  }

  @Test
  void pkcs1SignaturesVerifyHereAndInTheJdk() throws Exception {
    byte[] msg = "PKCS #1 v1.5".getBytes();
    // Each pair maps a Pkcs1v1 digest name to the JDK algorithm. md4 has no JDK match, so its
    // block is checked by hand below.
    String[][] algs = {{"md5", "MD5withRSA"}, {"sha", "SHA1withRSA"}, {"sha224", "SHA224withRSA"},
        {"sha256", "SHA256withRSA"}, {"sha384", "SHA384withRSA"}, {"sha512", "SHA512withRSA"}, {"md4", null}};
    for (String[] a : algs) {
      byte[] sig = Pkcs1v1.sign(priv, msg, a[0]);
      assertTrue(Pkcs1v1.verify(pub, msg, sig, a[0]), a[0]);
      assertFalse(Pkcs1v1.verify(pub, "other".getBytes(), sig, a[0]), a[0]);
      if (a[1] != null) {
        java.security.Signature s = java.security.Signature.getInstance(a[1]);
        s.initVerify(jdk.getPublic());
        s.update(msg);
        assertTrue(s.verify(sig), a[1]);
      }
    }
    // MD4 DigestInfo carries OID 1.2.840.113549.2.4
    Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
    raw.init(Cipher.DECRYPT_MODE, jdk.getPublic());
    // Raw public-key decryption returns the padded block. For MD4 the 18-byte DigestInfo header
    // sits just before the 16-byte digest, hence offsets length−34 to length−16.
    byte[] block = raw.doFinal(Pkcs1v1.sign(priv, msg, "md4"));
    byte[] info = HexFormat.of().parseHex("3020300c06082a864886f70d020405000410");
    assertArrayEquals(info, Arrays.copyOfRange(block, block.length - 34, block.length - 16));
    // Only the listed names are known; "sha-256" is refused.
    assertThrows(IllegalArgumentException.class, () -> Pkcs1v1.sign(priv, msg, "sha-256"));
    byte[] sig = Pkcs1v1.sign(priv, msg, "sha256");
    sig[5] ^= 1;
    assertFalse(Pkcs1v1.verify(pub, msg, sig, "sha256"));
  }

  @Test
  void pkcs1EncryptionInteroperatesWithTheJdk() throws Exception {
    byte[] msg = "secret key bytes".getBytes();
    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    c.init(Cipher.DECRYPT_MODE, jdk.getPrivate());
    assertArrayEquals(msg, c.doFinal(Pkcs1v1.encrypt(pub, msg)));
    c.init(Cipher.ENCRYPT_MODE, jdk.getPublic());
    byte[] ct = c.doFinal(msg);
    assertArrayEquals(msg, Pkcs1v1.decrypt(priv, ct));
    // Asking for 20 bytes returns the 16-byte message at bytes 4 to 19. Asking for 8, shorter than
    // the message, is refused below.
    byte[] padded = Pkcs1v1.decrypt(priv, ct, 20);
    assertArrayEquals(msg, Arrays.copyOfRange(padded, 4, 20));
    assertThrows(ParameterOutOfBoundsException.class, () -> Pkcs1v1.decrypt(priv, ct, 8));
    // encrypt refuses the byte argument 1.
    assertThrows(ParameterOutOfBoundsException.class, () -> Pkcs1v1.encrypt(pub, (byte) 1, msg));
  }

  @Test
  void iso9796RecoversEveryLengthUpToTheMaximum() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(512);
    RSAPrivateCrtKey small = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
    Object[][] keys = {{priv, pub},
        {new RSAPrivateKey(small.getModulus(), small.getPrivateExponent()), new RSAPublicKey(small.getModulus(), small.getPublicExponent())}};
    Random r = new Random(9796);
    for (Object[] k : keys) {
      RSAPrivateKey sk = (RSAPrivateKey) k[0];
      RSAPublicKey pk = (RSAPublicKey) k[1];
      // Longest recoverable message in bytes: (1023 + 3) / 16 = 64 for the 1024-bit key and (511 +
      // 3) / 16 = 32 for the 512-bit one.
      int max = (sk.getModulus().bitLength() - 1 + 3) / 16;
      // Lengths past max are clamped to max, so the longest message is signed 21 times with fresh
      // random bytes.
      for (int len = 1; len <= max + 20; len++) {
        byte[] m = new byte[Math.min(len, max)];
        r.nextBytes(m);
        byte[] sig = Signature.sign(sk, m);
        assertArrayEquals(m, Signature.verify(pk, sig), "length " + m.length);
        assertTrue(Signature.verify(pk, sig, m));
        m[0] ^= 1;
        assertFalse(Signature.verify(pk, sig, m));
      }
      assertThrows(EMessageTooLongException.class, () -> Signature.sign(sk, new byte[max + 1]));
      byte[] sig = Signature.sign(sk, new byte[] {1, 2, 3});
      // Flipping one bit in the last byte of the signature must make verification fail.
      sig[sig.length - 1] ^= 0x10;
      assertFalse(Signature.verify(pk, sig, new byte[] {1, 2, 3}));
      // a signature whose public-key result is 6 recovers a one-byte integer without the top bit: refused
      BigInteger six = BigInteger.valueOf(6).modPow(sk.getPrivateExponent(), sk.getModulus());
      // Takes the smaller of s and n − s, the same reduction the sign helper below applies.
      six = six.min(sk.getModulus().subtract(six));
      assertNull(Signature.verify(pk, six.toByteArray()));
    }
  }

  /** The ISO 9796-1 block under a signature of the 1024-bit key, and the signature of a block. */
  private static byte[] block(byte[] sig) {
    // Applies the public exponent, keeps whichever of x and n − x is 6 mod 16, and returns its
    // big-endian bytes.
    BigInteger x = pub.exp(new BigInteger(1, sig));
    return (x.mod(BigInteger.valueOf(16)).intValue() == 6 ? x : pub.getModulus().subtract(x)).toByteArray();
  }

  private static byte[] sign(byte[] block) {
    // Applies the private exponent to the block, then keeps the smaller of s and n − s.
    BigInteger s = priv.exp(new BigInteger(1, block));
    return s.min(priv.getModulus().subtract(s)).toByteArray();
  }

  @Test
  void iso9796RefusesPairsPastTheMarkThatDoNotRepeatTheMessage() throws Exception {
    byte[] m = {1, 2, 3};
    byte[] ir = block(Signature.sign(priv, m)), other = block(Signature.sign(priv, new byte[] {9, 9, 9}));
    // Re-signing an unchanged block still recovers m, so the helpers alone do not cause the
    // refusals below.
    assertArrayEquals(m, Signature.verify(pub, sign(ir)));
    // bytes 116, 117: shadow and message byte of pair 5, past the mark of pair 2
    ir[116] ^= 1;
    assertNull(Signature.verify(pub, sign(ir)));
    // Two bytes copied from another message's block at the same place are still refused.
    System.arraycopy(other, 116, ir, 116, 2);
    assertNull(Signature.verify(pub, sign(ir)));
  }
}
