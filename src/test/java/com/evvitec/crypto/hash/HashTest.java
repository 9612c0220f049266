/*
 * Checks HashMech, HashState and HmacMech against the JDK's digests and published vectors, each
 * one computed in one call and again streamed in uneven chunks. Also covers MDC-1, MDC-2 and MDC-4
 * with their padding modes, HMAC in one call and in streaming form, an unknown hash type, and
 * FIPS_Derived_Random both as a bounded number generator and as a java.util.Random.
 */
package com.evvitec.crypto.hash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class HashTest {

  private static final HexFormat HEX = HexFormat.of();

  private static byte[] ascii(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  /** One-shot through HashMech and streaming in uneven chunks must both give expected. */
  private static void check(HashType t, HashPadMode p, byte[] m, byte[] expected) throws Exception {
    assertArrayEquals(expected, HashMech.hash_mes(t, p, m), t + " one-shot, length " + m.length);
    HashState st = HashState.start_hash(t);
    int pos = 0;
    // The chunk sizes run 1, 4, 13, 40, 50, 9, 28, ... and always stay between 1 and 71, so chunks
    // fall both below and above a 64-byte block and cross block edges at shifting offsets.
    for (int c = 1; pos < m.length; c = c * 3 % 71 + 1) {
      // The last chunk is cut to what remains; for an empty message the loop never runs and
      // stop_hash sees no data.
      int n = Math.min(c, m.length - pos);
      st.do_hash(m, pos, n);
      pos += n;
    }
    assertArrayEquals(expected, st.stop_hash(p), t + " in chunks, length " + m.length);
  }

  @Test
  void jdkAlgorithmsAllLengthsAroundThePaddingBoundaries() throws Exception {
    Object[][] algs = {{HashType.SHA, "SHA-1"}, {HashType.SHA224, "SHA-224"}, {HashType.SHA256, "SHA-256"},
        {HashType.SHA384, "SHA-384"}, {HashType.SHA512, "SHA-512"}, {HashType.MD5, "MD5"}};
    // A fixed seed keeps the messages the same on every run.
    Random r = new Random(4);
    for (Object[] a : algs)
      for (int len = 0; len <= 260; len++) {
        byte[] m = new byte[len];
        r.nextBytes(m);
        check((HashType) a[0], HashPadMode.NOPAD, m, MessageDigest.getInstance((String) a[1]).digest(m));
      }
  }

  @Test
  void publishedVectors() throws Exception {
    String digits = "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
    Object[][] v = {
        {HashType.MD4, "abc", "a448017aaf21d8525fc10ae87aa6729d"},
        {HashType.MD4, digits, "e33b4ddc9c38f2199c3e7b164fcc0536"},
        {HashType.RIPEMD160, "", "9c1185a5c5e9fc54612808977ee8f548b2258d31"},
        {HashType.RIPEMD160, "abc", "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc"},
        {HashType.RIPEMD160, digits, "9b752e45573d4b39f4dbd3323cab82bf63326bfb"},
        {HashType.RIPEMD128, "", "cdf26213a150dc3ecb610f18f6b38b46"},
        {HashType.RIPEMD128, "abc", "c14a12199c66e4ba84636b0f69144c77"},
        {HashType.RIPEMD128, digits, "3f45ef194732c2dbb2c4a2c769795fa3"},
        {HashType.RIPEMD, "", "9f73aa9b372a9dacfb86a6108852e2d9"},
        {HashType.RIPEMD, "a", "486f74f790bc95ef7963cd2382b4bbc9"},
        {HashType.RIPEMD, "abc", "3f14bad4c2f9b0ea805e5485d3d6882d"},
        {HashType.RIPEMD, digits, "dfd6b45f60fe79bbbde87c6bfc6580a5"},
    };
    for (Object[] x : v)
      check((HashType) x[0], HashPadMode.NOPAD, ascii((String) x[1]), HEX.parseHex((String) x[2]));
    check(HashType.MDC2, HashPadMode.MDCmethod1, ascii("The quick brown fox jumps over the lazy dog"),
        HEX.parseHex("000ed54e093d61679aefbeae05bfe33a"));
    // An empty message must still produce a full 16-byte MDC-2 result.
    check(HashType.MDC2, HashPadMode.MDCmethod1, new byte[0], HEX.parseHex("52525252525252522525252525252525"));
  }

  @Test
  void mdc1IsOneDesStepAndRejectsOtherPaddings() throws Exception {
    // Exactly 8 bytes, one DES block, so the expected value is a single DES encryption under eight
    // 0x52 bytes, XORed with the message.
    byte[] m = ascii("8 bytes!");
    Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
    byte[] k = new byte[8];
    Arrays.fill(k, (byte) 0x52);
    des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
    byte[] e = des.doFinal(m);
    for (int i = 0; i < 8; i++)
      e[i] ^= m[i];
    check(HashType.MDC1, HashPadMode.NOPAD, m, e);
    HashState st = HashState.start_hash(HashType.MDC1);
    // An unsupported padding is refused at stop_hash even before any data has been hashed.
    HashException ex = assertThrows(HashException.class, () -> st.stop_hash(HashPadMode.IMPPAD));
    assertEquals("Invalid padding mode with MDCx", ex.getMessage());
  }

  @Test
  void mdc4MatchesTheMinimalImplementationIncludingShortMessages() throws Exception {
    Random r = new Random(44);
    for (int len = 0; len <= 40; len++) {
      byte[] m = new byte[len];
      r.nextBytes(m);
      // Lengths 0 to 40 include messages shorter than one block, checked against the separate
      // minimal MDC4 implementation.
      check(HashType.MDC4, HashPadMode.MDCFF16, m, com.evvitec.crypto.minimal.MDC4.digest(m));
    }
  }

  @Test
  void hmacRfc2104And4231() throws Exception {
    // RFC 2104 test 2, RFC 4231 test 2 and test 6 (key longer than the block)
    assertArrayEquals(HEX.parseHex("750c783e6ab0b503eaa86e310a5db738"),
        HmacMech.hmac_mes(HashType.MD5, ascii("Jefe"), ascii("what do ya want for nothing?"), 28));
    byte[] jefe = HmacMech.hmac_mes(HashType.SHA224, ascii("Jefe"), ascii("what do ya want for nothing?"), 28);
    assertArrayEquals(HEX.parseHex("a30e01098bc6dbbf45690f3a7e9e6d0f8bbea2a39e6148008fd05e44"), jefe);
    // 131 bytes exceeds both SHA-256's 64-byte block and SHA-512's 128-byte block, so the key must
    // be hashed before use.
    byte[] key = new byte[131];
    Arrays.fill(key, (byte) 0xaa);
    byte[] msg = ascii("Test Using Larger Than Block-Size Key - Hash Key First");
    assertArrayEquals(HEX.parseHex("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54"),
        HmacMech.hmac_mes(HashType.SHA256, key, msg, msg.length));
    assertArrayEquals(HEX.parseHex("80b24263c7c1a3ebb71493c1dd7be8b49b46d1f41b4aeec1121b013783f8f352"
        + "6b56d037e05f2598bd0fd2215d6a1e5295e64f73f63f0aec8b915a985d786598"),
        HmacMech.hmac_mes(HashType.SHA512, key, msg, msg.length));
    // streaming form
    HashState st = HashState.start_hmac(HashType.SHA384, key);
    st.do_hmac(msg, 0, 10);
    assertArrayEquals(HEX.parseHex("4ece084485813e9088d2c63a041bc5b44f9ef1012a2b588f3cd11f05033ac4c6"
        + "0c2ef6ab4030fe8296248df163f44952"), st.stop_hmac(msg, 10, msg.length - 10, key));
  }

  @Test
  void unsupportedHashType() {
    assertThrows(HashException.class, () -> HashState.start_hash(new HashType(99, "none")));
  }

  /** The FIPS 186-2 G function: SHA-1 compression of c padded with zeros to 64 bytes. */
  private static BigInteger g(BigInteger xkey, int b) throws Exception {
    // toByteArray can add a leading sign byte or be shorter than b, so its last min(length, b)
    // bytes are right-aligned to end at offset b; a 21-byte array for a 20-byte value loses its
    // sign byte.
    HashState st = HashState.start_hash(HashType.SHA);
    byte[] msg = new byte[64];
    byte[] x = xkey.toByteArray();
    int l = Math.min(x.length, b);
    System.arraycopy(x, x.length - l, msg, b - l, l);
    st.do_hash(msg);
    // stop_hash_nopad returns the state after the single 64-byte block, without SHA-1's length
    // padding.
    return new BigInteger(1, st.stop_hash_nopad(HashPadMode.NOPAD));
  }

  @Test
  void fipsDerivedRandomFollowsTheXkeyUpdate() throws Exception {
    // FIPS 186-2 appendix 3.1: first x for this XKEY (q = c773218c...)
    BigInteger q = new BigInteger("c773218c737ec8ee993b4f2ded30f48edace915f", 16);
    byte[] xkey = HEX.parseHex("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6");
    assertEquals(new BigInteger("2070b3223dba372fde1c0ffc7b2e3b498b260614", 16), g(new BigInteger(1, xkey), 20).mod(q));

    Random r = new Random(186);
    for (int s = 0; s < 60; s++) {
      // Seed lengths cycle through 20, 31 and 42 bytes.
      byte[] seed = new byte[20 + s % 3 * 11];
      r.nextBytes(seed);
      // Setting bit 479 makes n exactly 480 bits, the size of three 160-bit G outputs.
      BigInteger n = new BigInteger(480, r).setBit(479);
      int b = seed.length;
      // XKEY arithmetic wraps modulo 2^(8b), b being the seed length in bytes.
      BigInteger mod = BigInteger.ONE.shiftLeft(8 * b);
      BigInteger k = new BigInteger(1, seed);
      BigInteger acc = BigInteger.ZERO;
      for (int j = 0; j < 3; j++) {
        BigInteger x = g(k, b);
        acc = acc.shiftLeft(160).add(x);
        // Each round appends G's 160 bits and then sets XKEY = XKEY + x + 1 mod 2^(8b).
        k = k.add(x).add(BigInteger.ONE).mod(mod);
      }
      // the 60 output bytes are read as an unsigned number
      assertEquals(acc.mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE), FIPS_Derived_Random.Generate_random(n, seed));

      // as a java.util.Random: five little-endian ints per G output, values within the bound
      FIPS_Derived_Random rnd = new FIPS_Derived_Random(seed);
      k = new BigInteger(1, seed);
      for (int j = 0; j < 2; j++) {
        // Formatting to 40 hex digits keeps all 20 bytes even when G has leading zero bytes.
        byte[] x = HEX.parseHex(String.format("%040x", g(k, b)));
        for (int i = 0; i < 20; i += 4)
          assertEquals(((x[i] & 0xff) | (x[i + 1] & 0xff) << 8 | (x[i + 2] & 0xff) << 16 | x[i + 3] << 24), rnd.nextInt());
        k = k.add(new BigInteger(1, x)).add(BigInteger.ONE).mod(mod);
      }
      for (int j = 0; j < 20; j++) {
        int v = rnd.nextInt(10);
        // The bounded form must stay in the range 0 to 9.
        assertEquals(true, v >= 0 && v < 10, "nextInt(10) gave " + v);
      }
    }
  }
}
