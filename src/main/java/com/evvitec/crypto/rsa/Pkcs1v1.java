/*
 * Implements RSA signing, verification, encryption and decryption with PKCS#1 block padding. sign
 * hashes the message, puts a DER digest prefix in front of the hash, pads the result as block type
 * 1 to the modulus byte length and exponentiates with the private key. verify undoes this with the
 * public key and recomputes the hash. encrypt pads with block type 0 or 2 before the public
 * exponentiation, and decrypt exponentiates with the private key and strips the padding.
 * checkBAlength brings integer results to exactly the modulus byte length.
 */
package com.evvitec.crypto.rsa;

import com.evvitec.crypto.hash.HashMech;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;

import java.math.BigInteger;

public class Pkcs1v1 {
	/*
	 * DER-encoded algorithm identification prefixes for each supported hash.
	 */
	private static byte[] _SHA = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };
	/**
	 * _SHA is 15 bytes long, the SHA-2 prefixes are 19 bytes and the MD prefixes 18; verify uses
	 * these lengths as the offset of the hash inside the unpadded block.
	 */
	private static byte[] _SHA224 = { 0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
			0x04, 0x05, 0x00, 0x04, 0x1c };
	private static byte[] _SHA256 = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
			0x01, 0x05, 0x00, 0x04, 0x20 };
	private static byte[] _SHA384 = { 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
			0x02, 0x05, 0x00, 0x04, 0x30 };
	private static byte[] _SHA512 = { 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02,
			0x03, 0x05, 0x00, 0x04, 0x40 };
	private static byte[] _MD4 = { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
			0x02, 0x04, 0x05, 0x00, 0x04, 0x10 };
	private static byte[] _MD5 = { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d,
			0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };

	/**
	 * Digest names are matched ignoring case. An unrecognised name throws IllegalArgumentException
	 * before any hashing, and "md5" keeps the defaults set below.
	 */
	public static byte[] sign(RSAPrivateKey privateKey, byte[] message, String digest) {
		/* This can only sign using private keys.
		 * 
		 * Set up data
		 */
		HashType hmode = HashType.MD5;
		byte[] digestInfo = _MD5;
		/* Set the parameters according to the digest */
		if (digest.equalsIgnoreCase("sha")) {
			hmode = HashType.SHA;
			digestInfo = _SHA;
		} else if (digest.equalsIgnoreCase("sha224")) {
			hmode = HashType.SHA224;
			digestInfo = _SHA224;
		} else if (digest.equalsIgnoreCase("sha256")) {
			hmode = HashType.SHA256;
			digestInfo = _SHA256;
		} else if (digest.equalsIgnoreCase("sha384")) {
			hmode = HashType.SHA384;
			digestInfo = _SHA384;
		} else if (digest.equalsIgnoreCase("sha512")) {
			hmode = HashType.SHA512;
			digestInfo = _SHA512;
		} else if (digest.equalsIgnoreCase("md4")) {
			hmode = HashType.MD4;
			digestInfo = _MD4;
		} else if (!digest.equalsIgnoreCase("md5")) {
			throw new IllegalArgumentException("Unsupported digest: " + digest);
		}

		byte[] hash = new byte[] {};
		try {
			hash = HashMech.hash_mes(hmode, HashPadMode.NOPAD, message, message.length);
		} catch (Exception e) {
			/*
			 * We should not generate any exceptions here! Because we control what is
			 * happening
			 */
		}

		/* ToSign */
		byte[] toSign = new byte[digestInfo.length + hash.length];
		// The block to pad is the prefix followed by the hash, e.g. 19 + 32 = 51 bytes for
		// SHA-256.
		System.arraycopy(digestInfo, 0, toSign, 0, digestInfo.length);
		System.arraycopy(hash, 0, toSign, digestInfo.length, hash.length);

		/* pad */
		byte[] encoded = new byte[] {};
		try {
			// (bits + 7) >>> 3 rounds the modulus size up to whole bytes, so 2047 bits gives 256.
			// Block type 1 pads with 0xFF.
			encoded = Pkcs1v1Pad.Pad((privateKey.getModulus().bitLength() + 7) >>> 3, (byte) 0x01, toSign);
		} catch (UnknownBlocktypeException e) {
		}

		// The padded block starts with a zero byte, so the signed constructor still gives a
		// positive value below the modulus.
		BigInteger mInt = new BigInteger(encoded);
		BigInteger cInt = privateKey.exp(mInt);
		byte[] res2comp = cInt.toByteArray();

		// toByteArray may add a sign byte or drop leading zeros, so the result is resized to the
		// modulus byte length.
		return checkBAlength(res2comp, privateKey.getModulus().bitLength());
	}

	/**
	 * An array shorter than count gives false rather than an index error, which lets verify test
	 * every prefix against a short block.
	 */
	private static boolean Equal(byte[] first, byte[] second, int count) {
		if (first.length < count || second.length < count)
			return false;
		for (int i = 0; i < count; i++) {
			if (first[i] != second[i])
				return false;
		}
		return true;
	}

	public static boolean verify(RSAPublicKey publickey, byte[] message, byte[] signature, String digest) {

		return verify((java.security.interfaces.RSAPublicKey) publickey, message, signature, digest);
	}

	/**
	 * Returns false and does not throw on a bad signature. The block must read 01 at index 1 and
	 * unpad cleanly, and it must carry a known prefix whose hash type matches digest, followed by
	 * exactly the recomputed hash.
	 */
	public static boolean verify(java.security.interfaces.RSAPublicKey publickey, byte[] message, byte[] signature, String digest) {
		/*
		 * RSASSA-PKCS1v1; Verify sequence. The digest is named as for sign, and the signature
		 * must use that hash.
		 */

		/* compute 's' */
		BigInteger cInt = new BigInteger(1, signature);
		BigInteger mInt = cInt.modPow(publickey.getPublicExponent(), publickey.getModulus());
		byte[] decrypted = mInt.toByteArray();

		/* Decrypted is allowed to be shorter than the modulus */
		byte[] block = new byte[(publickey.getModulus().bitLength() + 7) >>> 3];
		// Right-aligns the result in a modulus-sized block. For a 1024-bit modulus a 127-byte
		// value fills offsets 1 to 127, and anything longer than the block is rejected.
		block[0] = 0;
		if (block.length >= decrypted.length) {
			System.arraycopy(decrypted, 0, block, block.length - decrypted.length, decrypted.length);
		} else
			return false;

		if (block[1] != 0x01)
			return false;

		/* Decode into (PSalg, goal_hash) */
		/* PSalg pt 1: find out which kind of hash we need to use */
		byte[] unpadded = new byte[] {};
		try {
			// For block type 1 this yields the bytes after the zero that ends the 0xFF run, i.e.
			// the prefix and the hash.
			unpadded = Pkcs1v1Pad.Unpad(block);
		} catch (UnknownBlocktypeException e) {
			/* Impossible blocktype */
		} catch (CorruptEncryptionBlockException e) {
			return false;
		}

		HashType hmode = HashType.MD5;
		// offset marks where the hash starts in unpadded; 18 serves the MD4 and MD5 branches.
		int offset = 18;

		if (Equal(_SHA, unpadded, 15)) {
			hmode = HashType.SHA;
			offset = 15;
		} else if (Equal(_SHA224, unpadded, 19)) {
			hmode = HashType.SHA224;
			offset = 19;
		} else if (Equal(_SHA256, unpadded, 19)) {
			hmode = HashType.SHA256;
			offset = 19;
		} else if (Equal(_SHA384, unpadded, 19)) {
			hmode = HashType.SHA384;
			offset = 19;
		} else if (Equal(_SHA512, unpadded, 19)) {
			hmode = HashType.SHA512;
			offset = 19;
		} else if (Equal(_MD4, unpadded, 18)) {
			hmode = HashType.MD4;
		} else if (Equal(_MD5, unpadded, 18)) {
			offset = 18;
		} else
			/* Any other hash algorithm is not supported. */
			return false;
		// A prefix for a hash other than the one the caller names fails here, even if the
		// signature would otherwise match.
		if (!hmode.toString().equalsIgnoreCase(digest))
			return false;

		/* PSalg pt 2: check the lengths and the hash value */
		try {
			// No trailing bytes are allowed: for SHA-1, unpadded must be exactly 15 + 20 = 35
			// bytes.
			byte[] hash = HashMech.hash_mes(hmode, HashPadMode.NOPAD, message, message.length);
			if ((unpadded.length - offset) != hash.length)
				return false;
			for (int i = 0; i < hash.length; i++) {
				if (unpadded[offset + i] != hash[i])
					return false;
			}

		} catch (Exception e) {
			/* The hash could not be computed or compared */
			return false;
		}

		/* PS valid :: PV valid */
		return true;
	}

	/**
	 * Block type 2 always passes the check in the three-argument encrypt, so that
	 * ParameterOutOfBoundsException is not raised on this path.
	 */
	public static byte[] encrypt(RSAPublicKey publickey, byte[] message) {
		try {
			return encrypt(publickey, (byte) 2, message);
		} catch (ParameterOutOfBoundsException e) {
			/* We can continue here */
			return new byte[] {};
		}
	}

	/**
	 * Block type 1 is refused here; 0 pads with zeros and 2 with random non-zero bytes. The
	 * ciphertext has the modulus byte length.
	 */
	public static byte[] encrypt(RSAPublicKey publickey, byte blocktype, byte[] message) throws ParameterOutOfBoundsException {

		/* This can only encrypt using public keys. */

		if (blocktype != 0 && blocktype != 2)
			throw new ParameterOutOfBoundsException("Only blocktype 0x00 & 0x02 allowed");

		/* pad */
		byte[] EB = new byte[] {};
		try {
			EB = Pkcs1v1Pad.Pad((publickey.getModulus().bitLength() + 7) >>> 3, blocktype, message);
		} catch (UnknownBlocktypeException e) {
			/* We cannot do anything here */
		}

		BigInteger cInt = publickey.exp(new BigInteger(1, EB));
		byte[] res2comp = cInt.toByteArray();

		/*
		 * Bring the integer's byte representation to the byte length of the modulus.
		 */
		return checkBAlength(res2comp, publickey.getModulus().bitLength());
	}

	/**
	 * toByteArray drops the block's leading zero byte, so checkBAlength restores the modulus
	 * length before Unpad reads the block type at index 1. Unpad errors propagate to the caller.
	 */
	public static byte[] decrypt(RSAPrivateKey privatekey, byte[] message) throws UnknownBlocktypeException,
			CorruptEncryptionBlockException {
		/* Reproduce the integer */
		BigInteger cInt = new BigInteger(1, message);
		BigInteger mInt = privatekey.exp(cInt);
		byte[] tmp = mInt.toByteArray();

		return Pkcs1v1Pad.Unpad(checkBAlength(tmp, privatekey.getModulus().bitLength()));
	}

	/**
	 * Left-pads the recovered data with zeros to exactly outputLength, e.g. 20 bytes into 32 gives
	 * 12 zeros followed by the data.
	 */
	public static byte[] decrypt(RSAPrivateKey privatekey, byte[] message, int outputLength) throws ParameterOutOfBoundsException,
			UnknownBlocktypeException, CorruptEncryptionBlockException {
		byte[] tmp = decrypt(privatekey, message);
		if (tmp.length > outputLength)
			throw new ParameterOutOfBoundsException("Requested size too small");

		byte[] tmp2 = new byte[outputLength];
		System.arraycopy(tmp, 0, tmp2, outputLength - tmp.length, tmp.length);
		return tmp2;
	}

	/**
	 * Shorter arrays are left-padded with zeros, and longer ones keep only their low-order bytes,
	 * e.g. dropping the sign byte that toByteArray adds when the top bit is set. An array of the
	 * right length is returned unchanged.
	 */
	private static byte[] checkBAlength(byte[] ba, int bitlength) {
		int bytelength = (bitlength + 7) >>> 3;
		if (bytelength > ba.length) {
			byte temp[] = new byte[bytelength];
			System.arraycopy(ba, 0, temp, bytelength - ba.length, ba.length);
			return temp;
		} else if (bytelength < ba.length) {
			byte[] temp = new byte[bytelength];
			System.arraycopy(ba, ba.length - bytelength, temp, 0, bytelength);
			return temp;
		} else
			return ba;
	}

}
