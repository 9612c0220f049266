/*
 * Checks ConvMech's block-cipher modes for the three AES key sizes and for three-key triple DES
 * against the FIPS 197 vectors and the JDK's Cipher. It also covers CBC-MAC, a ConvState that
 * handles all its input in a single stop call, and the exceptions raised for bad padding,
 * truncated ciphertext and wrong key lengths.
 */
package com.evvitec.crypto.conv;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitec.crypto.pad.PadMode;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class ConvMechTest {
    static final HexFormat H = HexFormat.of();
    /**
     * 32 key bytes; each test takes the first 16, 24 or 32 of them.
     */
    static final byte[] KEY = H.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
    static final byte[] IV = H.parseHex("f0e0d0c0b0a090807060504030201000");
    /**
     * 37 bytes is not a block multiple, so PKCS5 padding adds 11 bytes to reach three 16-byte
     * blocks.
     */
    static final byte[] DATA = "AES in every mode, 37 bytes of data!!".getBytes();
    static final ConvType[] AES = {ConvType.AES, ConvType.AES192, ConvType.AES256};

    /**
     * The key algorithm is the part of the name before the first slash; ECB takes no IV, and other
     * modes get the IV cut or zero-extended to the cipher's block size, so DESede uses only the
     * first 8 IV bytes.
     */
    static byte[] jdk(String alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        SecretKeySpec k = new SecretKeySpec(key, alg.substring(0, alg.indexOf('/')));
        if (alg.contains("ECB")) c.init(Cipher.ENCRYPT_MODE, k);
        else c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(Arrays.copyOf(iv, c.getBlockSize())));
        return c.doFinal(data);
    }

    @Test
    void aesFips197() throws Exception {
        // FIPS 197 appendix C
        String[] ct = {"69c4e0d86a7b0430d8cdb78070b4c55a", "dda97ca4864cdfe06eaf70a0ec0d7191",
                "8ea2b7ca516745bfeafc49904b496089"};
        byte[] pt = H.parseHex("00112233445566778899aabbccddeeff");
        for (int i = 0; i < 3; i++) {
            // 16 + 8 * i gives key lengths of 16, 24 and 32 bytes for AES, AES192 and AES256.
            byte[] key = Arrays.copyOf(KEY, 16 + 8 * i);
            byte[] c = ConvMech.conv_mes(AES[i], ConvMode.ECBE, PadMode.NOPAD, key, null, pt);
            assertEquals(ct[i], H.formatHex(c));
            assertArrayEquals(pt, ConvMech.conv_mes(AES[i], ConvMode.ECBD, PadMode.NOPAD, key, null, c));
        }
    }

    @Test
    void aesEachModeAgainstJdk() throws Exception {
        // The JDK's CFB8 is the reference for CFBE, so ConvMode.CFBE is 8-bit feedback; OFB has no
        // JDK entry and uses the same mode both ways.
        String[] jdkAlg = {"AES/ECB/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES/CFB8/NoPadding", null};
        ConvMode[] enc = {ConvMode.ECBE, ConvMode.CBCE, ConvMode.CFBE, ConvMode.OFB};
        ConvMode[] dec = {ConvMode.ECBD, ConvMode.CBCD, ConvMode.CFBD, ConvMode.OFB};
        for (int i = 0; i < 3; i++) {
            byte[] key = Arrays.copyOf(KEY, 16 + 8 * i);
            for (int m = 0; m < enc.length; m++) {
                // PKCS5 is passed to every mode, yet the CFB result matches the unpadded 37-byte
                // JDK output, so the stream modes add no padding here.
                byte[] c = ConvMech.conv_mes(AES[i], enc[m], PadMode.PKCS5, key, IV, DATA);
                if (jdkAlg[m] != null) // OFB here keeps byte 0 of the whole register: round trip only
                    assertArrayEquals(jdk(jdkAlg[m], key, IV, DATA), c, AES[i] + "/" + enc[m]);
                assertArrayEquals(DATA, ConvMech.conv_mes(AES[i], dec[m], PadMode.PKCS5, key, IV, c));
            }
            // CBC-MAC = last CBC block under a zero IV, with and without padding
            byte[] zero = new byte[16];
            // Two whole blocks of DATA: the MAC must equal the second CBC block, bytes 16 to 32.
            byte[] cbc = jdk("AES/CBC/NoPadding", key, zero, Arrays.copyOf(DATA, 32));
            assertArrayEquals(Arrays.copyOfRange(cbc, 16, 32),
                    ConvMech.conv_mes(AES[i], ConvMode.MAC, PadMode.NOPAD, key, null, Arrays.copyOf(DATA, 32)));
            // With PKCS5 the 37 bytes pad to 48, so the MAC is the third block, bytes 32 to 48.
            cbc = jdk("AES/CBC/PKCS5Padding", key, zero, DATA);
            assertArrayEquals(Arrays.copyOfRange(cbc, 32, 48),
                    ConvMech.conv_mes(AES[i], ConvMode.MAC, PadMode.PKCS5, key, null, DATA));
        }
    }

    @Test
    void cfbStopProcessesItsInput() throws Exception {
        ConvState s = ConvState.conv_start_mode(ConvType.AES, ConvMode.CFBE, Arrays.copyOf(KEY, 16), IV);
        byte[] out = new byte[DATA.length];
        // conv_stop_mode handles all 37 bytes in one call and returns the number of bytes written.
        assertEquals(DATA.length, s.conv_stop_mode(PadMode.NOPAD, DATA, 0, DATA.length, out, 0));
        assertArrayEquals(jdk("AES/CFB8/NoPadding", Arrays.copyOf(KEY, 16), IV, DATA), out);
    }

    @Test
    void tripleDesThreeKey() throws Exception {
        // 24 bytes give three different DES keys, matching the JDK's DESede without any key
        // expansion.
        byte[] key = Arrays.copyOf(KEY, 24);
        assertArrayEquals(jdk("DESede/CBC/PKCS5Padding", key, IV, DATA),
                ConvMech.conv_mes(ConvType.DES3, ConvMode.CBCE, PadMode.PKCS5, key, IV, DATA));
    }

    @Test
    void errors() throws Exception {
        byte[] key = Arrays.copyOf(KEY, 16);
        // Unpadded 32-byte ciphertext; decrypting it with PKCS5 ends on a letter, which is no
        // valid pad length, so "Bad padding" is raised.
        byte[] c = ConvMech.conv_mes(ConvType.AES, ConvMode.CBCE, PadMode.NOPAD, key, IV, Arrays.copyOf(DATA, 32));
        ConvException e = assertThrows(ConvException.class,
                () -> ConvMech.conv_mes(ConvType.AES, ConvMode.CBCD, PadMode.PKCS5, key, IV, c));
        assertEquals("Bad padding", e.getMessage());
        // 20 bytes is not a whole number of blocks and is refused.
        assertThrows(ConvException.class,
                () -> ConvMech.conv_mes(ConvType.AES, ConvMode.CBCD, PadMode.PKCS5, key, IV, Arrays.copyOf(c, 20)));
        // A 16-byte key for AES256 throws IllegalArgumentException, while an 8-byte key for DES3
        // throws ConvException: the two key-size errors come as different types.
        assertThrows(IllegalArgumentException.class,
                () -> ConvMech.conv_mes(ConvType.AES256, ConvMode.ECBE, PadMode.PKCS5, key, null, DATA));
        assertThrows(ConvException.class,
                () -> ConvMech.conv_mes(ConvType.DES3, ConvMode.ECBE, PadMode.PKCS5, new byte[8], null, DATA));
    }
}
