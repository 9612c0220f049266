package com.evvitec.crypto.minimal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.crypto.minimal.keygeneration.DESede_CBC_encrypt;
import com.evvitec.crypto.minimal.keygeneration.RSAKeyPair;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MinimalRsaTest {

  private static RSAKeyPair pair;

  @BeforeAll
  static void generate() throws Exception {
    pair = new RSAKeyPair(1024, 3, new Random(1024));
  }

  /** The ISO 9796-1 block of a 16-byte MDC-4 digest: digest bytes every second byte from the end, nibble 6 last. */
  private static void assertSignatureOf(byte[] message, byte[] sig) {
    assertEquals(128, sig.length);
    byte[] block = pair.publicKey.exp(sig);
    byte[] digest = MDC4.digest(message);
    int last = block.length - 1;
    assertEquals(0x06, block[last] & 0x0F);
    assertEquals(digest[15] & 0x0F, (block[last] >> 4) & 0x0F);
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
    byte[] c = SHA1.digest(password);
    byte[] enc = DESede_CBC_encrypt.encrypt(Arrays.copyOfRange(c, 0, 8), Arrays.copyOfRange(c, 8, 16), pair.privateKey.encode());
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
    assertThrows(BadPasswordException.class, () -> new RSAPrivateKey(file, "wrong".getBytes()));
    assertThrows(IllegalArgumentException.class, () -> new RSAPrivateKey(new byte[100], "secret".getBytes()));
  }
}
