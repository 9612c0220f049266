/*
 * Installs the provider under test through install.main and uses it only through the standard
 * java.security and javax.crypto factories, with JDK providers as the reference. setUp makes two
 * shared key pairs, one from the provider and one from SunRsaSign, and most checks run with both
 * so that keys and signatures cross between the implementations in both directions. One test
 * removes and reinstalls the provider and must restore it in finally, because every other test
 * looks it up by the name EVV.
 */
package com.evvitec.security.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvitec.crypto.provider.Evvitec;

/** Digests, RSA signatures, key pairs, key factory, key stores and SHA1PRNG through java.security. */
class ProviderTest {

    static final String EVV = "Evvitec";
    /**
     * MSG is exactly twenty bytes; the key store tests use its first 16 bytes as an AES key.
     */
    static final byte[] MSG = "twenty bytes message".getBytes(StandardCharsets.US_ASCII);
    /**
     * own comes from the provider under test and jdk from SunRsaSign; both are built once in setUp
     * and shared by all tests.
     */
    static KeyPair own, jdk;

    @BeforeAll
    static void setUp() throws Exception {
        // Registration must happen before any getInstance call names EVV; the next line proves the
        // name resolves to the expected provider class.
        install.main(new String[0]);
        assertInstanceOf(Evvitec.class, Security.getProvider(EVV));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", EVV);
        // A null parameter spec leaves the key size to the provider's default;
        // keyPairGeneratorAndKeyFactory later expects that default to give a 1024-bit modulus.
        g.initialize((AlgorithmParameterSpec) null, new SecureRandom());
        own = g.generateKeyPair();
        g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        g.initialize(1024);
        jdk = g.generateKeyPair();
    }

    static byte[] digest(String name, byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance(name, EVV);
        // The first byte is fed apart from the rest so that every digest has to join a split
        // update; data must not be empty, since data.length - 1 would then be negative.
        md.update(data, 0, 1);
        md.update(data, 1, data.length - 1);
        return md.digest();
    }

    static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    @Test
    void installedDigestsGiveKnownValues() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // 300 bytes span several 64-byte and 128-byte blocks, so both the block loop and the final
        // padding run.
        byte[] long1 = new byte[300];
        for (int i = 0; i < long1.length; i++) long1[i] = (byte) i;
        // Each pair maps a name asked of the provider to the SUN name for the same digest; "SHA"
        // and "SHA-1" both map to SHA-1.
        String[][] jdkNames = {{"SHA", "SHA-1"}, {"SHA-1", "SHA-1"}, {"MD5", "MD5"}, {"SHA256", "SHA-256"},
                {"SHA384", "SHA-384"}, {"SHA512", "SHA-512"}};
        for (String[] n : jdkNames) {
            assertArrayEquals(MessageDigest.getInstance(n[1], "SUN").digest(long1), digest(n[0], long1), n[0]);
        }
        // MD4 and RipeMD160 are compared with fixed hex values on "abc" rather than with a
        // reference provider.
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(digest("MD4", abc)));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", hex(digest("RipeMD160", abc)));

        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        byte[] now = "Now is the time for all ".getBytes(StandardCharsets.US_ASCII);
        // MDC2/Method1 is checked on two texts and Method2 on one of them, each against a fixed
        // result.
        assertEquals("000ed54e093d61679aefbeae05bfe33a", hex(digest("MDC2/Method1", fox)));
        assertEquals("42e50cd224baceba760bdd2bd409281a", hex(digest("MDC2/Method1", now)));
        assertEquals("2e4679b5add9ca7535d87afeab33bee2", hex(digest("MDC2/Method2", now)));
        // MDC: 0x80, zeros to 12 bytes, 32-bit bit count; FF16: 0xFF fill and pad length, on the last block
        byte[] mdc = Arrays.copyOf(abc, 16);
        mdc[3] = (byte) 0x80;
        // Three bytes are 24 bits, stored in the low byte of the big-endian count in bytes 12 to
        // 15; Method1 over this hand-padded block must equal MDC2 on "abc", so MDC2 must pad in
        // exactly this way.
        mdc[15] = 24;
        assertArrayEquals(digest("MDC2/Method1", mdc), digest("MDC2", abc));
        // After "abc" come four 0xFF bytes and a final 5, the number of pad bytes, which fills one
        // 8-byte block; FF16 and PADFF16 must both equal Method1 over that block.
        byte[] ff16 = {'a', 'b', 'c', -1, -1, -1, -1, 5};
        assertArrayEquals(digest("MDC2/Method1", ff16), digest("MDC2/FF16", abc));
        assertArrayEquals(digest("MDC2/Method1", ff16), digest("MDC2/PADFF16", abc));
    }

    /**
     * sign always signs MSG with a fresh provider Signature, so callers choose only the algorithm
     * name and the key.
     */
    static byte[] sign(String alg, PrivateKey k) throws Exception {
        Signature s = Signature.getInstance(alg, EVV);
        s.initSign(k);
        s.update(MSG);
        return s.sign();
    }

    /**
     * initVerify runs on every call, so one Signature object can check a good message and then a
     * bad one, as signaturesWithOwnAndJdkKeys does.
     */
    static boolean verify(Signature s, PublicKey k, byte[] msg, byte[] sig) throws Exception {
        s.initVerify(k);
        s.update(msg);
        return s.verify(sig);
    }

    @Test
    void signaturesWithOwnAndJdkKeys() throws Exception {
        byte[] other = MSG.clone();
        // Flipping the low bit of byte 3 gives a message one bit away from MSG, which every
        // signature must reject.
        other[3] ^= 1;
        for (String alg : new String[] {"RSA", "ISO9796", "PKCS1/SHA", "PKCS1/MD5", "PKCS1/MD4"}) {
            for (KeyPair kp : new KeyPair[] {own, jdk}) {
                byte[] sig = sign(alg, kp.getPrivate());
                Signature v = Signature.getInstance(alg, EVV);
                assertTrue(verify(v, kp.getPublic(), MSG, sig), alg);
                assertFalse(verify(v, kp.getPublic(), other, sig), alg);
            }
        }
        // Each pair maps a provider name to the SunRsaSign name whose signatures must be
        // interchangeable with it.
        String[][] interop = {{"PKCS1/SHA", "SHA1withRSA"}, {"MD5withRSA", "MD5withRSA"}};
        for (String[] n : interop) {
            Signature j = Signature.getInstance(n[1], "SunRsaSign");
            // The provider signs with its own key and SunRsaSign verifies; then SunRsaSign signs
            // with its own key and the provider verifies.
            assertTrue(verify(j, own.getPublic(), MSG, sign(n[0], own.getPrivate())), n[0]);
            j.initSign(jdk.getPrivate());
            j.update(MSG);
            assertTrue(verify(Signature.getInstance(n[0], EVV), jdk.getPublic(), MSG, j.sign()), n[0]);
        }
        // A valid PKCS1/MD5 signature over the same message and key must not pass as PKCS1/SHA.
        assertFalse(verify(Signature.getInstance("PKCS1/SHA", EVV), own.getPublic(), MSG, sign("PKCS1/MD5", own.getPrivate())));
        // PKCS1/MD4: DigestInfo with the MD4 OID 1.2.840.113549.2.4
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        // Decrypting with the public key under PKCS1Padding removes the padding and leaves the
        // signed DigestInfo bytes.
        rsa.init(Cipher.DECRYPT_MODE, jdk.getPublic());
        byte[] info = rsa.doFinal(sign("PKCS1/MD4", jdk.getPrivate()));
        // The expected DigestInfo is the fixed prefix followed by the 16-byte MD4 of MSG, computed
        // through the provider.
        assertEquals("3020300c06082a864886f70d020405000410" + hex(digest("MD4", MSG)), hex(info));
    }

    @Test
    void keyPairGeneratorAndKeyFactory() throws Exception {
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) own.getPrivate();
        java.security.interfaces.RSAPublicKey pub = (java.security.interfaces.RSAPublicKey) own.getPublic();
        // The default from the null spec in setUp must be a 1024-bit modulus.
        assertEquals(1024, pub.getModulus().bitLength());

        // own key out as a spec, into the JDK; it signs and ours verifies
        KeyFactory evv = KeyFactory.getInstance("RSA", EVV);
        KeyFactory sun = KeyFactory.getInstance("RSA", "SunRsaSign");
        // getKeySpec exports the provider's CRT key as plain numbers, which SunRsaSign turns into
        // its own key; the JDK's signature must then verify under the provider's public key.
        RSAPrivateCrtKeySpec out = evv.getKeySpec(priv, RSAPrivateCrtKeySpec.class);
        Signature j = Signature.getInstance("SHA1withRSA", "SunRsaSign");
        j.initSign(sun.generatePrivate(out));
        j.update(MSG);
        assertTrue(verify(Signature.getInstance("PKCS1/SHA", EVV), own.getPublic(), MSG, j.sign()));
        RSAPublicKeySpec pubOut = evv.getKeySpec(pub, RSAPublicKeySpec.class);
        assertEquals(pub.getModulus(), pubOut.getModulus());

        // JDK key in through specs; ours signs and the JDK verifies
        RSAPrivateCrtKeySpec in = sun.getKeySpec(jdk.getPrivate(), RSAPrivateCrtKeySpec.class);
        // Specs exported from the SunRsaSign keys are imported into the provider; the JDK checks a
        // signature made with the imported private key, and the provider checks the same signature
        // with the imported public key.
        PrivateKey p = evv.generatePrivate(in);
        PublicKey q = evv.generatePublic(sun.getKeySpec(jdk.getPublic(), RSAPublicKeySpec.class));
        byte[] sig = sign("PKCS1/SHA", p);
        assertTrue(verify(Signature.getInstance("SHA1withRSA", "SunRsaSign"), jdk.getPublic(), MSG, sig));
        assertTrue(verify(Signature.getInstance("PKCS1/SHA", EVV), q, MSG, sig));
        // The CRT coefficient must come through the import equal to the spec's value.
        assertEquals(in.getCrtCoefficient(), ((RSAPrivateCrtKey) p).getCrtCoefficient());
    }

    /**
     * Stores one AES key under the same password for store and entry, then loads the bytes into a
     * second KeyStore instance, so whatever is read back must come from the stream and not from
     * the first instance's memory.
     */
    static void storeAndLoad(KeyStore ks, KeyStore again) throws Exception {
        char[] pw = "secret".toCharArray();
        SecretKeySpec key = new SecretKeySpec(MSG, 0, 16, "AES");
        // A KeyStore must be loaded before use; a null stream and password create an empty store.
        ks.load(null, null);
        ks.setKeyEntry("k", key, pw, null);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ks.store(file, pw);
        again.load(new ByteArrayInputStream(file.toByteArray()), pw);
        assertEquals(key, again.getKey("k", pw));
        // A password that differs only in the case of its first letter must make getKey fail with
        // UnrecoverableKeyException.
        assertThrows(UnrecoverableKeyException.class, () -> again.getKey("k", "Secret".toCharArray()));
    }

    @Test
    void keyStoresReturnStoredKey() throws Exception {
        storeAndLoad(KeyStore.getInstance("JKS", EVV), KeyStore.getInstance("JKS", EVV));
        // CrmKeyStore is taken from a Provider instance passed directly, not looked up by name
        // through Security.
        Provider p = new Provider();
        storeAndLoad(KeyStore.getInstance("CrmKeyStore", p), KeyStore.getInstance("CrmKeyStore", p));
    }

    /**
     * Writes an entry count, an alias and one entry object, then 20 zero bytes; the tests load
     * this with a null password, so those trailing bytes are never compared.
     */
    static ByteArrayInputStream storeFile(Object entry) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(file);
        oos.writeInt(1);
        oos.writeObject("k");
        oos.writeObject(entry);
        oos.close();
        file.write(new byte[20]);
        return new ByteArrayInputStream(file.toByteArray());
    }

    @Test
    void keyStoreReportsWhatItCannotLoadOrStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS", EVV);
        // without a password no integrity check runs: only the classes the store writes are read
        assertThrows(InvalidClassException.class, () -> ks.load(storeFile(Integer.valueOf(7)), null));
        // A String entry must also be refused on load; assertThrows accepts any IOException here,
        // including a subclass.
        assertThrows(IOException.class, () -> ks.load(storeFile("not a key"), null));

        // the provider without ciphers carries the same name: the key cannot be protected
        Security.removeProvider(EVV);
        try {
            Security.addProvider(new Provider());
            KeyStore crm = KeyStore.getInstance("CrmKeyStore", EVV);
            crm.load(null, null);
            assertThrows(KeyStoreException.class,
                    () -> crm.setKeyEntry("k", new SecretKeySpec(MSG, 0, 16, "AES"), "pw".toCharArray(), null));
        } finally {
            Security.removeProvider(EVV);
            // Reinstalling restores the provider that the other tests in this class look up by
            // name, whatever happened above.
            install.main(new String[0]);
        }
    }

    @Test
    void keyStoreEntriesCompareByContent() throws Exception {
        CRMKey a = new CRMKey(new SecretKeySpec(MSG, 0, 16, "AES"), "pw".toCharArray());
        CRMKey b = new CRMKey();
        // b gets a copy of a's key bytes and the same creation date, so equals must compare
        // contents rather than array identity.
        b.key = a.key.clone();
        b.creation_date = a.getCreationDate();
        assertTrue(a.equals(b));
    }

    @Test
    void seededSha1prngRepeats() throws Exception {
        byte[][] out = new byte[3][32];
        String[] seeds = {"seed", "seed", "seeD"};
        for (int i = 0; i < 3; i++) {
            // A new instance is taken for each seed and seeded before any output; equal seeds must
            // give equal bytes and seeds one letter apart different bytes.
            SecureRandom r = SecureRandom.getInstance("SHA1PRNG", EVV);
            r.setSeed(seeds[i].getBytes(StandardCharsets.US_ASCII));
            r.nextBytes(out[i]);
        }
        assertArrayEquals(out[0], out[1]);
        assertFalse(Arrays.equals(out[0], out[2]));
    }
}
