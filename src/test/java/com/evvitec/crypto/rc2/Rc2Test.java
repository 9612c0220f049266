/*
 * Checks the RC2 kernel against a known-answer vector, the rc2cbc helper against the JDK's
 * RC2/CBC/PKCS5Padding, and a NOPAD round trip, which needs whole 8-byte blocks.
 */
package com.evvitec.crypto.rc2;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitec.crypto.pad.Pad;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class Rc2Test {
    static final HexFormat H = HexFormat.of();
    static final byte[] KEY = H.parseHex("88bca90e90875a7f0f79c384627bafb2");
    static final byte[] IV = H.parseHex("0102030405060708");

    @Test
    void kernelRfc2268Vector1() {
        byte[] b = new byte[8];
        // Eight zero key bytes with 63 effective key bits; encrypt and decrypt work in place on
        // the 8 bytes at offset 0.
        int[] k = rc2Kernel.makekeys(new byte[8], 63);
        rc2Kernel.encrypt(k, b, 0);
        assertEquals("ebb773f993278eff", H.formatHex(b));
        rc2Kernel.decrypt(k, b, 0);
        assertArrayEquals(new byte[8], b);
    }

    @Test
    void cbcAgainstJdk() throws Exception {
        // 29 bytes is not a multiple of 8, so PKCS5 adds three bytes, giving 32.
        byte[] data = "RC2 in CBC mode, 29 bytes....".getBytes();
        Cipher c = Cipher.getInstance("RC2/CBC/PKCS5Padding");
        // 128 effective key bits on both sides, so the two ciphertexts must match byte for byte.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "RC2"), new RC2ParameterSpec(128, IV));
        byte[] ct = rc2cbc.encrypt(data, KEY, 128, IV, Pad.PKCS5);
        assertArrayEquals(c.doFinal(data), ct);
        assertArrayEquals(data, rc2cbc.decrypt(ct, KEY, 128, IV, Pad.PKCS5));
    }

    @Test
    void cbcNoPadRoundTrip() throws Exception {
        byte[] data = Arrays.copyOf("sixteen bytes!!!".getBytes(), 16);
        byte[] ct = rc2cbc.encrypt(data, KEY, 64, IV, Pad.NOPAD);
        assertArrayEquals(data, rc2cbc.decrypt(ct, KEY, 64, IV, Pad.NOPAD));
        // Nine bytes is not a whole number of blocks, so NOPAD refuses it.
        assertThrows(IllegalArgumentException.class, () -> rc2cbc.encrypt(new byte[9], KEY, 64, IV, Pad.NOPAD));
    }
}
