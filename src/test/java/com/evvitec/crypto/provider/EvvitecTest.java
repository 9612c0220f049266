/*
 * Installs the Evvitec provider and compares its ciphers, key generators, secret-key factories and
 * retail MAC with the JDK's SunJCE and SunRsaSign providers through the JCA interfaces. install()
 * fills the fixed data and key bytes once and must run before any test. Every test then looks up
 * both implementations by provider name. Ciphers run both in one doFinal call and through chunked
 * update() calls, so buffering of partial blocks is checked against the JDK's output.
 */
package com.evvitec.crypto.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Ciphers, key generators, secret-key factories and the retail MAC of the Evvitec provider. */
class EvvitecTest {

    /**
     * Provider name used in every getInstance lookup; install() checks that Security returns an
     * Evvitec instance under it.
     */
    static final String EVV = "Evvitec";
    /**
     * 77 bytes is no multiple of 8 or 16 (77 = 9*8 + 5 = 4*16 + 13), so every padded mode ends on
     * a partial block.
     */
    static final byte[] DATA = new byte[77];
    /**
     * Keys of 8, 13, 16 and 24 bytes are cut from the start of this array.
     */
    static final byte[] K24 = new byte[24];
    /**
     * Also serves as the 8-byte RC2 key in the factory test.
     */
    static final byte[] IV8 = {1, 2, 3, 4, 5, 6, 7, 8};

    @BeforeAll
    static void install() {
        // Registers the provider by calling the installer's main method.
        com.evvitec.security.provider.install.main(new String[0]);
        assertInstanceOf(Evvitec.class, Security.getProvider(EVV));
        // Fixed patterns keep every comparison with the JDK reproducible.
        for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 7 + 3);
        for (int i = 0; i < K24.length; i++) K24[i] = (byte) (i * 13 + 1);
    }

    /** Runs the cipher through update() in chunks of the given size, then doFinal(). */
    static byte[] chunked(Cipher c, byte[] in, int step) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += step) {
            // update() may return null when no whole block is ready, so null parts are skipped;
            // doFinal then returns what was buffered plus padding.
            byte[] part = c.update(in, i, Math.min(step, in.length - i));
            if (part != null) out.write(part);
        }
        out.write(c.doFinal());
        return out.toByteArray();
    }

    /** Ours and the JDK's encrypt alike; ours decrypts in one shot and in chunks (9 and 17 hit the block+1 leftover). */
    static void sameAsJdk(String transformation, Key key, AlgorithmParameterSpec spec) throws Exception {
        Cipher ours = Cipher.getInstance(transformation, EVV);
        Cipher jdk = Cipher.getInstance(transformation, "SunJCE");
        ours.init(Cipher.ENCRYPT_MODE, key, spec);
        jdk.init(Cipher.ENCRYPT_MODE, key, spec);
        // The JDK's ciphertext is the reference for every later comparison.
        byte[] ct = jdk.doFinal(DATA);
        assertArrayEquals(ct, ours.doFinal(DATA), transformation);
        for (int step : new int[] {5, 9, 17}) {
            // Each pass starts with a fresh init so no buffered bytes carry over.
            ours.init(Cipher.ENCRYPT_MODE, key, spec);
            assertArrayEquals(ct, chunked(ours, DATA, step), transformation + " enc " + step);
            ours.init(Cipher.DECRYPT_MODE, key, spec);
            assertArrayEquals(DATA, chunked(ours, ct, step), transformation + " dec " + step);
        }
        ours.init(Cipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(DATA, ours.doFinal(ct), transformation);
    }

    /** The bare names pad with ISO 10126 (zero fill and length byte), which the JDK's ISO10126Padding reads. */
    static void readByJdk(String name, String jdkTransformation, Key key, AlgorithmParameterSpec spec)
            throws Exception {
        Cipher ours = Cipher.getInstance(name, EVV);
        ours.init(Cipher.ENCRYPT_MODE, key, spec);
        // Steps of 17 and 9 each leave one byte past an 8-byte block boundary, once on encryption
        // and once on decryption.
        byte[] ct = chunked(ours, DATA, 17);
        Cipher jdk = Cipher.getInstance(jdkTransformation, "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, key, spec);
        // A JDK decrypt that succeeds shows the JDK accepts our padding; the chunked decrypt that
        // follows checks that our cipher reads the same bytes.
        assertArrayEquals(DATA, jdk.doFinal(ct), name);
        ours.init(Cipher.DECRYPT_MODE, key, spec);
        assertArrayEquals(DATA, chunked(ours, ct, 9), name);
    }

    @Test
    void blockCiphersMatchTheJdk() throws Exception {
        SecretKeySpec aes = new SecretKeySpec(Arrays.copyOf(K24, 16), "AES");
        SecretKeySpec des = new SecretKeySpec(Arrays.copyOf(K24, 8), "DES");
        SecretKeySpec desede = new SecretKeySpec(K24, "DESede");
        // RC2 keys are 13 bytes long. The first RC2ParameterSpec argument sets the effective key
        // bits: 64 in the JDK comparison and 40 in the bare-name check.
        SecretKeySpec rc2 = new SecretKeySpec(Arrays.copyOf(K24, 13), "RC2");
        IvParameterSpec iv16 = new IvParameterSpec(Arrays.copyOf(K24, 16));
        sameAsJdk("AES/ECB/PKCS5Padding", aes, null);
        sameAsJdk("AES/CBC/PKCS5Padding", aes, iv16);
        sameAsJdk("DES/ECB/PKCS5Padding", des, null);
        sameAsJdk("DESede/CBC/PKCS5Padding", desede, new IvParameterSpec(IV8));
        sameAsJdk("DESede/ECB/PKCS5Padding", desede, null);
        sameAsJdk("RC2/CBC/PKCS5Padding", rc2, new RC2ParameterSpec(64, IV8));
        // The bare names carry no mode, yet their output must decrypt as CBC under the given IV.
        readByJdk("DES", "DES/CBC/ISO10126Padding", des, new IvParameterSpec(IV8));
        readByJdk("DESede", "DESede/CBC/ISO10126Padding", desede, new IvParameterSpec(IV8));
        readByJdk("RC2", "RC2/CBC/ISO10126Padding", rc2, new RC2ParameterSpec(40, IV8));
    }

    @Test
    void ecbInitDropsPartialBlockOfEarlierUse() throws Exception {
        SecretKeySpec[] keys = {new SecretKeySpec(Arrays.copyOf(K24, 16), "AES"),
                new SecretKeySpec(Arrays.copyOf(K24, 8), "DES"), new SecretKeySpec(K24, "DESede")};
        for (SecretKeySpec key : keys) {
            String t = key.getAlgorithm() + "/ECB/PKCS5Padding";
            Cipher fresh = Cipher.getInstance(t, EVV);
            fresh.init(Cipher.ENCRYPT_MODE, key);
            byte[] expected = fresh.doFinal(DATA);
            Cipher used = Cipher.getInstance(t, EVV);
            used.init(Cipher.ENCRYPT_MODE, key);
            // Five bytes stay buffered, less than one block. If init kept them, the next doFinal
            // would encrypt them ahead of DATA and the output would differ.
            used.update(DATA, 0, 5);
            used.init(Cipher.ENCRYPT_MODE, key);
            assertArrayEquals(expected, used.doFinal(DATA), t);
        }
    }

    @Test
    void rsaCipherWithTheJdk() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        byte[] msg = Arrays.copyOf(DATA, 40);

        Cipher ours = Cipher.getInstance("RSA", EVV);
        ours.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        // With a 1024-bit key the output is one 128-byte block for the 40-byte input.
        assertEquals(128, ours.getOutputSize(msg.length));
        // The chunked updates must end up as one RSA block produced at doFinal, since the JDK
        // decrypts ct as a single block.
        byte[] ct = chunked(ours, msg, 17);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertArrayEquals(msg, jdk.doFinal(ct));

        jdk.init(Cipher.ENCRYPT_MODE, kp.getPublic());
        ct = jdk.doFinal(msg);
        ours.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        byte[] out = new byte[200];
        // Decrypts into out at offset 3; n is the plaintext length written there.
        int n = ours.doFinal(ct, 0, ct.length, out, 3);
        assertArrayEquals(msg, Arrays.copyOfRange(out, 3, 3 + n));
    }

    @Test
    void keyGeneratorsAndSecretKeyFactories() throws Exception {
        SecretKey aes = KeyGenerator.getInstance("AES", EVV).generateKey();
        // The default AES key is 16 bytes, and SunJCE accepts it.
        assertEquals(16, aes.getEncoded().length);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", EVV);
        c.init(Cipher.ENCRYPT_MODE, aes);
        Cipher jdk = Cipher.getInstance("AES/ECB/PKCS5Padding", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes.getEncoded(), "AES"));
        assertArrayEquals(DATA, jdk.doFinal(c.doFinal(DATA)));

        byte[] des = KeyGenerator.getInstance("DES", EVV).generateKey().getEncoded();
        assertEquals(8, des.length);
        assertTrue(DESKeySpec.isParityAdjusted(des, 0));
        // The generated DES key has odd parity in every byte and is not a weak key.
        assertFalse(DESKeySpec.isWeak(des, 0));

        SecretKey desede = KeyGenerator.getInstance("DESede", EVV).generateKey();
        byte[] k = desede.getEncoded();
        // Generated DESede keys hold two 8-byte halves, K1 and K2, each parity-adjusted.
        assertEquals(16, k.length);
        assertTrue(DESKeySpec.isParityAdjusted(k, 0) && DESKeySpec.isParityAdjusted(k, 8));

        SecretKeyFactory f3 = SecretKeyFactory.getInstance("DESede", EVV);
        DESedeKeySpec spec = (DESedeKeySpec) f3.getKeySpec(desede, DESedeKeySpec.class);
        // getKeySpec expands the 16-byte key to 24 bytes as K1 K2 K1. The expected array is built
        // by copying K1 into bytes 16 to 23.
        byte[] k1k2k1 = Arrays.copyOf(k, 24);
        System.arraycopy(k, 0, k1k2k1, 16, 8);
        assertArrayEquals(k1k2k1, spec.getKey());
        // A full 24-byte key passes through generateSecret unchanged.
        assertArrayEquals(K24, f3.generateSecret(new DESedeKeySpec(K24)).getEncoded());

        SecretKeyFactory frc2 = SecretKeyFactory.getInstance("RC2", EVV);
        // The RC2 factory wraps raw key bytes in its own SecretKeyRC2 type and returns the same
        // bytes as a SecretKeySpec.
        SecretKey rc2 = frc2.generateSecret(new SecretKeySpec(IV8, "RC2"));
        assertInstanceOf(SecretKeyRC2.class, rc2);
        assertArrayEquals(IV8, ((SecretKeySpec) frc2.getKeySpec(rc2, SecretKeySpec.class)).getEncoded());
    }

    @Test
    void retailMacIsX919() throws Exception {
        byte[] k1 = Arrays.copyOfRange(K24, 0, 8);
        byte[] k2 = Arrays.copyOfRange(K24, 8, 16);
        // The MAC key is K1 K2 K1, 24 bytes in all.
        byte[] key = Arrays.copyOf(K24, 24);
        System.arraycopy(k1, 0, key, 16, 8);
        SecretKey mk = SecretKeyFactory.getInstance("DESede", EVV).generateSecret(new DESedeKeySpec(key));

        Mac mac = Mac.getInstance("RetailCBC", EVV);
        mac.init(mk);
        // Two updates of 30 and 47 bytes split DATA inside a block.
        mac.update(DATA, 0, 30);
        mac.update(DATA, 30, 47);
        byte[] got = mac.doFinal();

        // X9.19: single-DES CBC-MAC under K1 over the zero-padded data, then D(K2), E(K1)
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"), new IvParameterSpec(new byte[8]));
        // The 77 bytes are zero-padded to 80, ten DES blocks; the last block is bytes 72 to 79 of
        // the CBC output.
        byte[] all = cbc.doFinal(Arrays.copyOf(DATA, 80));
        byte[] last = Arrays.copyOfRange(all, 72, 80);
        Cipher ecb = Cipher.getInstance("DES/ECB/NoPadding", "SunJCE");
        ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k2, "DES"));
        last = ecb.doFinal(last);
        ecb.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"));
        assertArrayEquals(ecb.doFinal(last), got);
    }
}
