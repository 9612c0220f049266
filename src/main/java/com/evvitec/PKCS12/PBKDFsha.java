/*
 * Derives key, IV or MAC key bytes from a password and salt for PKCS #12, using SHA-1. The String
 * overload formats the password and hands it to the byte overload. That overload digests the
 * diversifier plus a salt-and-password block repeatedly, producing one 20-byte chunk per pass and
 * adjusting the block between chunks.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PKCS #12 key derivation (RFC 7292 appendix B.2) with SHA-1. The id selects the purpose: 1 key
 * material, 2 IV, 3 MAC key.
 */
public class PBKDFsha {
	/**
	 * u is the SHA-1 output size and v its input block size, both in bytes.
	 */
	private static final int u = 20;
	private static final int v = 64;

	/**
	 * The password is formatted as a BMPString (UTF-16BE) with two terminating zero bytes.
	 */
	public static byte[] PBKDF(String password, byte[] salt, int id, int iterations, int length) throws ASN1Exception {
		// The new array is zero-filled, so its last two bytes form the terminator. Example: "ab"
		// gives 00 61 00 62 00 00, and an empty password gives just 00 00.
		byte[] chars = password.getBytes(StandardCharsets.UTF_16BE);
		byte[] formatted = new byte[chars.length + 2];
		System.arraycopy(chars, 0, formatted, 0, chars.length);
		return PBKDF(formatted, salt, id, iterations, length);
	}

	/**
	 * The password bytes are taken as already formatted.
	 */
	public static byte[] PBKDF(byte[] password, byte[] salt, int id, int iterations, int length) throws ASN1Exception {
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new ASN1Exception("SHA-1 not available: " + e.getMessage());
		}
		byte[] D = new byte[v];
		for (int i = 0; i < v; i++)
			D[i] = (byte) id;
		// I = S || P, each repeated to a multiple of v bytes
		byte[] S = repeat(salt);
		byte[] P = repeat(password);
		byte[] I = new byte[S.length + P.length];
		System.arraycopy(S, 0, I, 0, S.length);
		System.arraycopy(P, 0, I, S.length, P.length);

		byte[] result = new byte[length];
		byte[] B = new byte[v];
		// Example for length 24: the first pass fills bytes 0-19, then the second pass fills 20-23
		// from its first 4 bytes and breaks.
		for (int done = 0; done < length; done += u) {
			sha.update(D);
			byte[] A = sha.digest(I);
			// An iterations value below 1 behaves like 1, because the first digest is always
			// taken.
			for (int r = 1; r < iterations; r++)
				A = sha.digest(A);
			System.arraycopy(A, 0, result, done, Math.min(u, length - done));
			if (done + u >= length)
				break;
			for (int k = 0; k < v; k++)
				B[k] = A[k % u];
			// I_j = (I_j + B + 1) mod 2^(8v) for each v-byte block of I
			for (int j = 0; j < I.length; j += v) {
				// carry starts at 1 to supply the +1 and moves from the last byte of each block to
				// the first. The carry out of byte 0 is dropped, which gives the modulus.
				int carry = 1;
				for (int k = v - 1; k >= 0; k--) {
					carry += (I[j + k] & 0xff) + (B[k] & 0xff);
					I[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
		return result;
	}

	private static byte[] repeat(byte[] in) {
		if (in == null || in.length == 0)
			return new byte[0];
		// Rounds up to whole v-byte blocks. Example: 8 salt bytes become 64, and 65 bytes become
		// 128, with the extra bytes wrapping back to the start.
		byte[] out = new byte[v * ((in.length + v - 1) / v)];
		for (int i = 0; i < out.length; i++)
			out[i] = in[i % in.length];
		return out;
	}
}
