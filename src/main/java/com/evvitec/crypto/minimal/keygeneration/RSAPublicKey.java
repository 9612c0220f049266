/*
 * Holds an RSA public exponent and modulus as unsigned big-endian bytes and applies the public
 * operation. A result is accepted only when it, or the modulus minus it, ends in the hex nibble 6.
 * The arithmetic class, BigInteger or PrimeInt, is fixed once in the constructor by
 * RSAPrivateKey.bigIntegerCheck.
 */
package com.evvitec.crypto.minimal.keygeneration;

import java.math.BigInteger;

public class RSAPublicKey {

	private boolean UseBigInteger;
	private byte[] e;
	private byte[] m;

	public RSAPublicKey(byte[] e, byte[] m) {
		this.e = e;
		this.m = m;
		UseBigInteger =
		com.evvitec.crypto.minimal.
			RSAPrivateKey.bigIntegerCheck();
	}

	/**
	 * RSA public key exponential.
	 *
	 * @param data Byte array of data to be encrypted.
	 * @returns byte Array of data encrypted with RSA public key.
	 */
	public byte[] exp(byte[] data) {

		if (UseBigInteger) {// using BigInteger class
			BigInteger bi_e = new BigInteger(1,e);
			BigInteger bi_m = new BigInteger(1,m);
			BigInteger bi_a = new BigInteger(1,data);
			BigInteger res = bi_a.modPow(bi_e,bi_m);
			// Bits 0 to 3 must read 0, 1, 1, 0; otherwise m - res is tried. With m ending in
			// nibble B and res ending in 5, m - res ends in B - 5 = 6.
			if (res.testBit(0) || !res.testBit(1) ||
				!res.testBit(2) || res.testBit(3)) {
				res = bi_m.subtract(res);
				// An empty array is the rejection signal when neither form ends in 6.
				if (res.testBit(0) || !res.testBit(1) ||
					!res.testBit(2) || res.testBit(3)) {
					// result does not end in the nibble 6
					return new byte[0];
				}
			}
			byte[] out = res.toByteArray();
			// Only a leading zero followed by a byte with its top bit set is a sign byte; other
			// leading bytes are kept.
			if ((out[0] == 0) && (out[1] & 0x80) != 0) {
				// remove out[0], the zero sign byte.
				byte[] temp = new byte[out.length-1];
				System.arraycopy(out,1,temp,0,temp.length);
				out = temp;
			}
			return out;
		} else {			// use pre-written PrimeInt class

			com.evvitec.crypto.minimal.PrimeInt pi_e =
				new com.evvitec.crypto.minimal.PrimeInt(e);
			com.evvitec.crypto.minimal.PrimeInt pi_m =
				new com.evvitec.crypto.minimal.PrimeInt(m);
			com.evvitec.crypto.minimal.PrimeInt pi_a =
				new com.evvitec.crypto.minimal.PrimeInt(data);
			com.evvitec.crypto.minimal.PrimeInt res =
				pi_a.modPow(pi_e,pi_m);

			if (PrimeIntPlus.testBit(res,0) ||
				!PrimeIntPlus.testBit(res,1) ||
				!PrimeIntPlus.testBit(res,2) ||
				PrimeIntPlus.testBit(res,3)) {
				res = pi_m.subtract(res);
				if (PrimeIntPlus.testBit(res,0) ||
					!PrimeIntPlus.testBit(res,1) ||
					!PrimeIntPlus.testBit(res,2) ||
					PrimeIntPlus.testBit(res,3)) {
				// result does not end in the nibble 6
					return new byte[0];
				}
			}
			// PrimeInt's byte form is returned without any sign-byte handling.
			return res.toByteArray();
		}
	}

	/**
	 * The modulus is read as unsigned, so a modulus from a 1024-bit RSAKeyPair gives 1024.
	 */
	public int getModulusbitLength() {
		if (UseBigInteger) { // using BigInteger class
			BigInteger Big_m = new BigInteger(1,m);
			return Big_m.bitLength();
		}
		// fallback using the PrimeInt class
		com.evvitec.crypto.minimal.PrimeInt pi_m =
			new com.evvitec.crypto.minimal.PrimeInt(m);
		return pi_m.bitLength();
	}
}
