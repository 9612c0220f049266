package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.PrimeInt;
import com.evvitec.crypto.minimal.SHA1;

import java.math.BigInteger;
import java.util.Random;

/**
 * A holder for a secure random generator.
 * 
 */
public class SecureRandom extends Random {

	/**
	 * One SHA-1 digest is 20 bytes. Each getBytes call XORs groups of 4 of them, so it yields 20 /
	 * 4 = 5 bytes, the ROUND value.
	 */
	private static final int LENGTH = 20;
	private static final int ROUND = 5;

	/**
	 * Internal state. getBytes reads indices 0..19, so it must always hold at least LENGTH bytes.
	 */
	private byte[] _seed;

	/**
	 * This constructor creates a SecureRandom.
	 * 
	 */
	public SecureRandom() {
		_seed = new byte[LENGTH];
		java.security.SecureRandom random = new java.security.SecureRandom();

		random.nextBytes(_seed);
	}

	/**
	 * This constructor creates a secure random seeded with seed.
	 * 
	 * @param seed -
	 *            seed of the RNG.
	 * @throws NullPointerException -
	 *             if seed is null.
	 */
	public SecureRandom(byte[] seed) throws NullPointerException {
		if (seed == null)
			throw new NullPointerException("Seed is null");

		// The seed is hashed, so a seed of any length becomes a 20-byte state.
		_seed = SHA1.digest(seed);
	}

	/**
	 * This function returns ROUND bytes from RNG.
	 * 
	 * @param bytes -
	 *            source byte array where bytes are returned.
	 * @param index -
	 *            the starting index within bytes array where bytes are returned.
	 * @throws IndexOutOfBoundsException -
	 *             if index is larger then length of bytes.
	 */
	private synchronized void getBytes(byte[] bytes, int index)
			throws IndexOutOfBoundsException {
		int ratio = 4;

		// nextBytes only passes indices below bytes.length, so this never fires from inside this
		// class.
		if (index >= bytes.length) {
			throw new IndexOutOfBoundsException(index + ">=" + bytes.length);
		}

		int length = bytes.length - index;
		if (length == 0)
			return;

		if (length > ROUND)
			length = ROUND;

		// The state moves forward before any output, so every call, even a partial one, uses up
		// one digest.
		_seed = SHA1.digest(_seed);
		for (int i = 0; i < length; i++) {
			// each output byte is the XOR of ratio consecutive digest bytes
			bytes[index + i] = 0x0;
			for (int j = 0; j < ratio; j++)
				bytes[index + i] ^= _seed[i * ratio + j];
		}
	}

	/**
	 * This function fills bytes from RNG.
	 * 
	 * @param bytes -
	 *            source byte array where bytes are returned.
	 */
	public synchronized void nextBytes(byte[] bytes) {
		// A null or empty array returns without moving the state forward.
		if (bytes == null || bytes.length == 0)
			return;

		// Example with 12 bytes: q=2 and r=2, so there are calls at index 0 and 5 and a last call
		// at 10 that writes 2 bytes. That is three digests in all.
		int q = bytes.length / ROUND;
		int r = bytes.length % ROUND;
		try {
			for (int i = 0; i < q; i++) {
				getBytes(bytes, i * ROUND);
			}
			if (r > 0) {
				getBytes(bytes, q * ROUND);
			}
		} catch (IndexOutOfBoundsException e) {
			// This "can't" happen
		}
	}

	/**
	 * This function generates and returns random bits with a specific number
	 * of bits of length.
	 * 
	 * @param bits -
	 *            the bits you wish to generate and retrieve.
	 * @return -
	 *         your generated bits.
	 */
	protected int next(int bits) {
		byte[] randombytes = new byte[4];

		// Only 4 of the 5 possible bytes are written here, because the buffer length caps the
		// count.
		getBytes(randombytes, 0);

		// Big-endian unsigned build. 0xffL makes the sum a long, so the top byte cannot turn
		// negative.
		long l = (((0xffL & randombytes[0]) << 24)
				+ ((0xff & randombytes[1]) << 16)
				+ ((0xff & randombytes[2]) << 8) + (0xff & randombytes[3]));
		// Keeps the top bits. With bits=8 the result is randombytes[0] as 0..255, and with bits=32
		// it is all four bytes.
		return (int) (l >>> (32 - bits));
	}

	/**
	 * This function adds new seed to RNG.
	 * 
	 * @param newSeed -
	 *            the seed of RNG.
	 */
	public synchronized void setSeed(byte[] newSeed) {
		// Replaces the state entirely, unlike mixSeed. A null newSeed is passed straight to
		// SHA1.digest.
		_seed = SHA1.digest(newSeed);
	}

	/**
	 * This function mixes created seed of this RNG with new seed. This method
	 * can be called many times.
	 * 
	 * @param seed -
	 *            the seed of RNG.
	 */
	public synchronized void mixSeed(byte[] seed) {
		// The new state is SHA1(old state || seed), so earlier entropy is kept. A null seed throws
		// NullPointerException here.
		byte[] concat = new byte[_seed.length + seed.length];
		System.arraycopy(_seed, 0, concat, 0, _seed.length);
		System.arraycopy(seed, 0, concat, _seed.length, seed.length);
		_seed = SHA1.digest(concat);
	}

	/**
	 * This function generates and returns random bits in new BigInteger with a
	 * specific number of bits of length.
	 * 
	 * @param length -
	 *            the bits you wish to generate and retrieve.
	 * @return -
	 *         the generated BigInteger.
	 */
	public BigInteger nextBigInteger(int length)
			throws IllegalArgumentException {
		if (length < 0)
			throw new IllegalArgumentException("Negative number of bits");
		if (length == 0)
			return BigInteger.valueOf(0);

		// get bytes from RNG
		int no_of_bytes = length / 8;
		// Example with length 12: 1 full byte and remainder 4, so a 2-byte buffer whose top byte
		// is later masked to 0x0F. The result is below 2^12.
		int remainder = length % 8;
		byte bytes[];

		if (remainder == 0)
			bytes = new byte[no_of_bytes];
		else
			bytes = new byte[no_of_bytes + 1];

		this.nextBytes(bytes);
		if (remainder == 0)
			return new BigInteger(1, bytes);

		// blind most significant bits
		byte blind = 0;
		// Sets the low remainder bits. With remainder 3 the mask is 0x07. The most is 7 bits,
		// 0x7F, which fits in a byte.
		for (int i = 0; i < remainder; i++) {
			blind <<= 1;
			blind += 1;
		}
		bytes[0] &= blind;

		return new BigInteger(1, bytes);

	}

	/**
	 * This function generates and returns random bits in new PrimeInt with a
	 * specific number of bits of length.
	 * 
	 * @param length -
	 *            the bits you wish to generate and retrieve.
	 * @return -
	 *         the generated PrimeInt.
	 */
	public PrimeInt nextPrimeInt(int length) throws IllegalArgumentException {
		if (length < 0)
			throw new IllegalArgumentException("Negative number of bits");
		if (length == 0)
			return PrimeInt.valueOf(0);

		// get bytes from RNG
		int no_of_bytes = length / 8;
		// Same sizing and top-byte masking as nextBigInteger, with the bytes handed to PrimeInt.
		int remainder = length % 8;
		byte bytes[];

		if (remainder == 0)
			bytes = new byte[no_of_bytes];
		else
			bytes = new byte[no_of_bytes + 1];

		this.nextBytes(bytes);

		if (remainder == 0)
			return new PrimeInt(bytes);

		// blind most significant bits
		byte blind = 0;
		for (int i = 0; i < remainder; i++) {
			blind <<= 1;
			blind += 1;
		}
		bytes[0] &= blind;

		return new PrimeInt(bytes);
	}
}
