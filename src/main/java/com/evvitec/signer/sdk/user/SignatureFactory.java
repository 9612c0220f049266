/*
 * Builds SignerSignature objects that produce a PKCS#1 type 1 padded block holding a digest, sized
 * to the RSA modulus of a key entry's public key. Each hash algorithm has two factories: one
 * returns an incremental object that hashes data fed through update and must be completed before
 * encoding, the other takes a ready-made hash of checked length. Both pass their prefix bytes and
 * digest to pkcs1EncodeHash only at encoding time, so one object can be encoded for different
 * keys. A raw variant returns the supplied bytes untouched.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.common.utils.Hex;
import com.evvitec.signer.api.user.KeyEntry;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureFactory {

    /**
     * Fixed prefixes written between the padding and the digest; each is paired with its algorithm
     * in the factory methods below.
     */
    private static final byte[] SHA1_OID_HEADER = Hex.decode("3021300906052b0e03021a05000414");
    private static final byte[] SHA256_OID_HEADER = Hex.decode("3031300d060960864801650304020105000420");
    private static final byte[] SHA384_OID_HEADER = Hex.decode("3041300d060960864801650304020205000430");
    private static final byte[] SHA512_OID_HEADER = Hex.decode("3051300d060960864801650304020305000440");
    private static final byte[] MD5_OID_HEADER = Hex.decode("3020300c06082a864886f70d020505000410");

    /**
     * The public key is parsed as X.509-encoded RSA only to learn the modulus length; the block is
     * laid out as 0x00, 0x01, 0xFF filler, 0x00, prefix, digest.
     */
    private static byte[] pkcs1EncodeHash(byte[] oidHeader, KeyEntry keyEntry, byte[] digest) {
        try {
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(keyEntry.publicKey);
            RSAPublicKey publicKey = (RSAPublicKey)keyFact.generatePublic(publicSpec);
            // Rounds bits up to whole bytes: a 2047-bit modulus gives (2047 + 7) / 8 = 256.
            int byteLength = (publicKey.getModulus().bitLength() + 7) / 8;
            // The 11 covers the three fixed bytes plus at least eight filler bytes; a 32-byte
            // digest with a 19-byte prefix needs 62 bytes, well within 256.
            if (digest.length + oidHeader.length + 11 > byteLength)
                    throw new IllegalArgumentException("keyPair to small to encode the hash");

            byte[] msg = new byte[byteLength];

            msg[0] = 0;
            msg[1] = 1;
            int offset = 2;
            // Filler stops one byte short of prefix and digest to leave room for the zero
            // separator; with 256, 32 and 19 it fills indices 2 to 203, the zero lands at 204, the
            // prefix at 205 to 223 and the digest at 224 to 255.
            while (offset < byteLength - digest.length - oidHeader.length - 1)
                    msg[offset++] = (byte)0xff;
            msg[offset++] = 0;
            System.arraycopy(oidHeader, 0, msg, offset, oidHeader.length);
            offset += oidHeader.length;
            System.arraycopy(digest, 0, msg, offset, digest.length);

            return msg;

        } catch (NoSuchAlgorithmException e) {
            // Checked key errors become unchecked exceptions, so callers of
            // getEncodedSignatureData need no throws clause.
            throw new RuntimeException("RSA not found in system");
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("keyPair does not contain a legal public RSA key");
        }
    }

    /**
     * Throws NoSuchAlgorithmException when the runtime has no digest by that name.
     */
    public static IncrementalSignerSignature getPkcs1Sha1Signature() throws NoSuchAlgorithmException {
        return new IncrementalPkcs1HashSignature(SHA1_OID_HEADER, "SHA-1");
    }

    /**
     * The length must equal the digest size of the named algorithm; the array is kept by
     * reference, not copied.
     */
    public static SignerSignature getPkcs1Sha1SignatureWithHash(byte[] hash) {
        if (hash == null || hash.length != 20) {
            throw new IllegalArgumentException("Illegal SHA-1 hash value. Must be 20 bytes");
        }
        return new Pkcs1HashSignature(SHA1_OID_HEADER, hash);
    }

    public static IncrementalSignerSignature getPkcs1Sha256Signature() throws NoSuchAlgorithmException {
        return new IncrementalPkcs1HashSignature(SHA256_OID_HEADER, "SHA-256");
    }

    public static SignerSignature getPkcs1Sha256SignatureWithHash(byte[] hash) {
        if (hash == null || hash.length != 32) {
            throw new IllegalArgumentException("Illegal SHA-256 hash value. Must be 32 bytes");
        }
        return new Pkcs1HashSignature(SHA256_OID_HEADER, hash);
    }

    public static IncrementalSignerSignature getPkcs1Sha384Signature() throws NoSuchAlgorithmException {
        return new IncrementalPkcs1HashSignature(SHA384_OID_HEADER, "SHA-384");
    }

    public static SignerSignature getPkcs1Sha384SignatureWithHash(byte[] hash) {
        if (hash == null || hash.length != 48) {
            throw new IllegalArgumentException("Illegal SHA-384 hash value. Must be 48 bytes");
        }
        return new Pkcs1HashSignature(SHA384_OID_HEADER, hash);
    }

    public static IncrementalSignerSignature getPkcs1Sha512Signature() throws NoSuchAlgorithmException {
        return new IncrementalPkcs1HashSignature(SHA512_OID_HEADER, "SHA-512");
    }

    public static SignerSignature getPkcs1Sha512SignatureWithHash(byte[] hash) {
        if (hash == null || hash.length != 64) {
            throw new IllegalArgumentException("Illegal SHA-512 hash value. Must be 64 bytes");
        }
        return new Pkcs1HashSignature(SHA512_OID_HEADER, hash);
    }


    public static IncrementalSignerSignature getPkcs1Md5Signature() throws NoSuchAlgorithmException {
        return new IncrementalPkcs1HashSignature(MD5_OID_HEADER, "MD5");
    }

    public static SignerSignature getPkcs1Md5SignatureWithHash(byte[] hash) {
        if (hash == null || hash.length != 16) {
            throw new IllegalArgumentException("Illegal MD-5 hash value. Must be 16 bytes");
        }
        return new Pkcs1HashSignature(MD5_OID_HEADER, hash);
    }



    /**
     * complete consumes the digest state; before it, encoding throws, and after it, updates throw
     * while encoding may be repeated.
     */
    private static class IncrementalPkcs1HashSignature implements IncrementalSignerSignature {

        private final byte[] oidHeader;
        private boolean complete = false;
        private byte[] hash;
        private MessageDigest digest;

        IncrementalPkcs1HashSignature(byte[] oidHeader, String algorithm) throws NoSuchAlgorithmException {
            this.oidHeader = oidHeader;
            complete = false;
            hash = null;
            digest = MessageDigest.getInstance(algorithm);
        }

        public byte[] getEncodedSignatureData(KeyEntry keyEntry) {
            if (!complete) {
                throw new IllegalStateException("Can only create signature on completed signature objects");
            }
            return pkcs1EncodeHash(oidHeader, keyEntry, hash);
        }

        @Override
        public void update(byte b) {
            if (complete) {
                throw new IllegalStateException("Cannot update completed signature objects");
            }
            digest.update(b);
        }

        @Override
        public void update(byte[] b) {
            // Delegates to the ranged update, so a null array throws NullPointerException before
            // the completed check is reached.
            update(b, 0, b.length);
        }

        @Override
        public void update(byte[] msg, int offset, int len) {
            if (complete) {
                throw new IllegalStateException("Cannot update completed signature objects");
            }
            digest.update(msg, offset, len);
        }

        @Override
        public void complete() {
            // Call once: the digest is dropped afterwards, so the hash taken here is the one every
            // later encoding uses.
            hash = digest.digest();
            complete = true;
            digest = null;
        }

    }

    /**
     * Holds a precomputed hash, so encoding works any number of times without a completion step.
     */
    private static class Pkcs1HashSignature implements SignerSignature {

        private final byte[] oidHeader;
        private final byte[] hash;

        Pkcs1HashSignature(byte[] oidHeader, byte[] hash) {
            this.oidHeader = oidHeader;
            this.hash = hash;
        }

        public byte[] getEncodedSignatureData(KeyEntry keyEntry) {
            return pkcs1EncodeHash(oidHeader, keyEntry, hash);
        }

    }

    /**
     * The data is returned as given for every key entry, with no padding or length check.
     */
    public static SignerSignature getRawSignature(final byte[] data) {
        return new SignerSignature() {

            public byte[] getEncodedSignatureData(KeyEntry keyEntry) {
                // Just return the raw data
                return data;
            }
        };
    }

}
