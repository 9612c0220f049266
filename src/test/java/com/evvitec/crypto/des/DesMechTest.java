/*
 * Tests DesMech and DesState for single DES and two-key triple DES. It uses the FIPS 81 vectors
 * for ECB, CBC and 8-bit and 64-bit CFB, round trips in every mode, comparisons with the JDK, and
 * saving and restoring key schedules. The three MACs are rebuilt step by step from JDK DES calls.
 * It also covers the exceptions for bad padding, key lengths and mode/padding pairs, and
 * DesKeyUtil's parity and key-strength checks.
 */
package com.evvitec.crypto.des;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitec.crypto.pad.PadMode;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class DesMechTest {
    static final HexFormat H = HexFormat.of();
    // FIPS 81 appendix B
    static final byte[] KEY = H.parseHex("0123456789abcdef");
    static final byte[] IV = H.parseHex("1234567890abcdef");
    static final byte[] PT = "Now is the time for all ".getBytes();
    /**
     * Two-key triple-DES key: the first 8 bytes equal KEY and act as K1, the last 8 act as K2.
     */
    static final byte[] K2 = H.parseHex("0123456789abcdeffedcba9876543210");

    /**
     * A null IV means initialising without parameters, as ECB needs.
     */
    static byte[] jdk(String alg, byte[] key, byte[] iv, byte[] data, int mode) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        String kalg = alg.substring(0, alg.indexOf('/'));
        if (iv == null) c.init(mode, new SecretKeySpec(key, kalg));
        else c.init(mode, new SecretKeySpec(key, kalg), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /**
     * The JDK's DESede needs 24 bytes, so the first 8 bytes are repeated at offset 16 to give K1
     * K2 K1; the comparisons below show that DES3 with a 16-byte key works this way.
     */
    static byte[] ede(byte[] k16) {
        byte[] k = Arrays.copyOf(k16, 24);
        System.arraycopy(k16, 0, k, 16, 8);
        return k;
    }

    static byte[] mes(DesType t, DesMode m, PadMode p, byte[] key, byte[] data) throws DesException {
        // Five extra zero bytes follow the data, and only data.length is passed, so a matching
        // result shows that nothing past len is read.
        byte[] in = Arrays.copyOf(data, data.length + 5); // len is honoured
        return DesMech.des_mes(t, m, p, key, IV, in, data.length);
    }

    @Test
    void desFips81() throws Exception {
        assertEquals("3fa40e8a984d48156a271787ab8883f9893d51ec4b563b53",
                H.formatHex(mes(DesType.DES, DesMode.ECBE, PadMode.NOPAD, KEY, PT)));
        assertEquals("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6",
                H.formatHex(mes(DesType.DES, DesMode.CBCE, PadMode.NOPAD, KEY, PT)));
        // 8-bit CFB has no block alignment, so 10 input bytes give exactly 10 output bytes.
        assertEquals("f31fda07011462ee187f",
                H.formatHex(mes(DesType.DES, DesMode.CFBE, PadMode.NOPAD, KEY, Arrays.copyOf(PT, 10))));
        assertEquals("f3096249c7f46e51a69e839b1a92f78403467133898ea622",
                H.formatHex(mes(DesType.DES, DesMode.CFB64E, PadMode.NOPAD, KEY, PT)));
    }

    @Test
    void desAndDes3EachModeRoundTrip() throws Exception {
        // 31 bytes: ECB and CBC pad to 32, while the CFB and OFB modes work byte by byte.
        byte[] data = "0123456789abcdefghijklmnopqrstu".getBytes(); // 31 bytes
        DesMode[][] pairs = {{DesMode.ECBE, DesMode.ECBD}, {DesMode.CBCE, DesMode.CBCD},
                {DesMode.CFBE, DesMode.CFBD}, {DesMode.CFB64E, DesMode.CFB64D}, {DesMode.OFB, DesMode.OFB}};
        for (DesType t : new DesType[] {DesType.DES, DesType.DES3}) {
            byte[] key = t == DesType.DES ? KEY : K2;
            for (DesMode[] m : pairs) {
                // PKCS5 is passed in every mode, and each round trip must give back exactly the 31
                // original bytes.
                byte[] c = mes(t, m[0], PadMode.PKCS5, key, data);
                assertArrayEquals(data, mes(t, m[1], PadMode.PKCS5, key, c), t + "/" + m[0]);
            }
        }
        // against the JDK on the same key and data
        assertArrayEquals(jdk("DES/CBC/PKCS5Padding", KEY, IV, data, Cipher.ENCRYPT_MODE),
                mes(DesType.DES, DesMode.CBCE, PadMode.PKCS5, KEY, data));
        assertArrayEquals(jdk("DESede/ECB/PKCS5Padding", ede(K2), null, data, Cipher.ENCRYPT_MODE),
                mes(DesType.DES3, DesMode.ECBE, PadMode.PKCS5, K2, data));
        assertArrayEquals(jdk("DESede/CBC/PKCS5Padding", ede(K2), IV, data, Cipher.ENCRYPT_MODE),
                mes(DesType.DES3, DesMode.CBCE, PadMode.PKCS5, K2, data));
        assertArrayEquals(jdk("DESede/CFB8/NoPadding", ede(K2), IV, data, Cipher.ENCRYPT_MODE),
                mes(DesType.DES3, DesMode.CFBE, PadMode.NOPAD, K2, data));
        // The JDK's plain "CFB" feeds back a whole block, which for DESede is 64 bits, so it
        // matches CFB64E.
        assertArrayEquals(jdk("DESede/CFB/NoPadding", ede(K2), IV, data, Cipher.ENCRYPT_MODE),
                mes(DesType.DES3, DesMode.CFB64E, PadMode.NOPAD, K2, data));
    }

    @Test
    void stopProcessesItsInput() throws Exception {
        DesState s = DesState.des_start_mode(DesType.DES, DesMode.CFB64E, KEY, IV);
        byte[] out = new byte[PT.length];
        // The whole 24-byte text in one stop call must return its length and give the FIPS 81
        // CFB-64 ciphertext.
        assertEquals(PT.length, s.des_stop_mode(PadMode.NOPAD, PT, out, 0, PT.length, 0));
        assertEquals("f3096249c7f46e51a69e839b1a92f78403467133898ea622", H.formatHex(out));
        // 8-bit CFB
        s = DesState.des_start_mode(DesType.DES, DesMode.CFBE, KEY, IV);
        // out is reused from the call above; only its first 10 bytes are written and compared.
        assertEquals(10, s.des_stop_mode(PadMode.NOPAD, PT, out, 0, 10, 0));
        assertEquals("f31fda07011462ee187f", H.formatHex(out, 0, 10));
    }

    @Test
    void keysSavedAndRestored() throws Exception {
        for (DesType t : new DesType[] {DesType.DES, DesType.DES3}) {
            byte[] key = t == DesType.DES ? KEY : K2;
            DesState s = DesState.des_start_mode(t, DesMode.ECBE, key, IV);
            // r starts from an unrelated all-zero key; after setKeys it must encrypt exactly as s
            // does, so getKeys carries the whole key state for DES and DES3.
            DesState r = DesState.des_start_mode(t, DesMode.ECBE, new byte[16], IV);
            r.setKeys(s.getKeys());
            assertArrayEquals(s.encrypt(PT, 0), r.encrypt(PT, 0), t.toString());
        }
    }

    @Test
    void macs() throws Exception {
        // 20 data bytes; padded is the same data zero-filled to 24 bytes, which is what OPAD is
        // expected to produce.
        byte[] data = Arrays.copyOf(PT, 20);
        byte[] padded = Arrays.copyOf(data, 24);
        byte[] zero = new byte[8];
        // CBC-MAC with NOPAD on whole blocks = last CBC block under a zero IV
        byte[] cbc = jdk("DES/CBC/NoPadding", KEY, zero, PT, Cipher.ENCRYPT_MODE);
        // PT is 24 bytes, three whole blocks, so the MAC is CBC block three, bytes 16 to 24.
        assertArrayEquals(Arrays.copyOfRange(cbc, 16, 24), mes(DesType.DES, DesMode.MAC, PadMode.NOPAD, KEY, PT));
        // X9.19 retail MAC: zero-padded CBC-MAC under K1, then D_K2, E_K1
        byte[] h = Arrays.copyOfRange(jdk("DES/CBC/NoPadding", KEY, zero, padded, Cipher.ENCRYPT_MODE), 16, 24);
        // K2 is the second half of the 16-byte key, and KEY equals its first half, so KEY serves
        // as K1 in the next step.
        h = jdk("DES/ECB/NoPadding", Arrays.copyOfRange(K2, 8, 16), null, h, Cipher.DECRYPT_MODE);
        h = jdk("DES/ECB/NoPadding", KEY, null, h, Cipher.ENCRYPT_MODE);
        assertArrayEquals(h, mes(DesType.DES, DesMode.ANSIMAC, PadMode.OPAD, K2, data));
        // RIPE-MAC: h = E(h^m)^m over the data, 0x80 pad and the bit length; result E_{K^F0..}(h)
        byte[] m = new byte[32];
        System.arraycopy(data, 0, m, 0, 20);
        m[20] = (byte) 0x80;
        m[31] = (byte) (20 * 8);
        h = new byte[8];
        // Four 8-byte blocks; h is XORed with the block both before and after each encryption.
        for (int i = 0; i < 32; i += 8) {
            for (int j = 0; j < 8; j++) h[j] ^= m[i + j];
            h = jdk("DES/ECB/NoPadding", KEY, null, h, Cipher.ENCRYPT_MODE);
            for (int j = 0; j < 8; j++) h[j] ^= m[i + j];
        }
        byte[] kx = KEY.clone();
        // The output key is KEY with every byte XORed with 0xf0.
        for (int j = 0; j < 8; j++) kx[j] ^= (byte) 0xf0;
        assertArrayEquals(jdk("DES/ECB/NoPadding", kx, null, h, Cipher.ENCRYPT_MODE),
                mes(DesType.DES, DesMode.RIPEMAC, PadMode.NOPAD, KEY, data));
    }

    @Test
    void errors() throws Exception {
        // PT ends in a space, 0x20, which is larger than any DES pad length of 1 to 8, so
        // unpadding fails with "Bad padding".
        byte[] c = mes(DesType.DES, DesMode.CBCE, PadMode.NOPAD, KEY, PT);
        DesException e = assertThrows(DesException.class,
                () -> mes(DesType.DES, DesMode.CBCD, PadMode.PKCS5, KEY, c));
        assertEquals("Bad padding", e.getMessage());
        // Rejected cases: a 7-byte DES key, an 8-byte DES3 key, ANSIMAC under DES3, and ANSIMAC
        // with PKCS5 padding.
        assertThrows(DesException.class, () -> mes(DesType.DES, DesMode.ECBE, PadMode.NOPAD, new byte[7], PT));
        assertThrows(DesException.class, () -> mes(DesType.DES3, DesMode.CBCE, PadMode.NOPAD, KEY, PT));
        assertThrows(DesException.class, () -> mes(DesType.DES3, DesMode.ANSIMAC, PadMode.OPAD, K2, PT));
        assertThrows(DesException.class, () -> mes(DesType.DES, DesMode.ANSIMAC, PadMode.PKCS5, K2, PT));
    }

    @Test
    void keyUtil() {
        // Parity is set in the low bit of each byte: 0x00 becomes 0x01, 0xee with six ones becomes
        // 0xef, and bytes that already have an odd number of ones are kept.
        byte[] k = H.parseHex("0000000000000000");
        DesKeyUtil.forceOddParity(k);
        assertEquals("0101010101010101", H.formatHex(k));
        byte[] k2 = H.parseHex("0123456789abcdee");
        DesKeyUtil.forceOddParity(k2);
        assertEquals("0123456789abcdef", H.formatHex(k2));
        // Both keys here are rejected by isKeyStrong, while the FIPS 81 key passes.
        assertFalse(DesKeyUtil.isKeyStrong(H.parseHex("0000000000000000")));
        assertFalse(DesKeyUtil.isKeyStrong(H.parseHex("e01fe01ff10ef10e")));
        assertTrue(DesKeyUtil.isKeyStrong(KEY));
    }
}
