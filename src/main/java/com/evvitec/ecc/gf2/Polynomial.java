/*
 * Represents binary polynomials as a BigInteger bit set, so addition is XOR and shifts multiply or
 * divide by powers of x. multiply and square split values into 64-bit words with toLongs, combine
 * those words and rebuild a BigInteger with fromLongs; no reduction modulo a field polynomial
 * happens here. Every mutator assigns a new immutable BigInteger to v, so a copy that shares v
 * with its source never sees the source change.
 */
package com.evvitec.ecc.gf2;

import java.math.BigInteger;
import java.util.Random;

/**
 * Polynomial over GF(2), bit i of v is the coefficient of x^i. The maximal degree given to the
 * constructors is only a size hint: values may grow past it, and toByteArray pads to it.
 */
public class Polynomial {
	private BigInteger v;
	private int maxDeg;

	public Polynomial(int maxDeg) {
		this.maxDeg = maxDeg;
		v = BigInteger.ZERO;
	}

	/**
	 * The bits of value are the coefficients, so 1 gives the constant polynomial 1.
	 */
	public Polynomial(int maxDeg, int value) {
		this.maxDeg = maxDeg;
		v = BigInteger.valueOf(value);
	}

	/**
	 * Unsigned big-endian octets, the last bit of the last octet is the constant term.
	 */
	public Polynomial(int maxDeg, byte[] octets) {
		this.maxDeg = maxDeg;
		v = new BigInteger(1, octets);
	}

	public Polynomial(Polynomial p) {
		maxDeg = p.maxDeg;
		v = p.v;
	}

	private Polynomial(int maxDeg, BigInteger v) {
		this.maxDeg = maxDeg;
		this.v = v;
	}

	public static Polynomial add(Polynomial a, Polynomial b) {
		return new Polynomial(Math.max(a.maxDeg, b.maxDeg), a.v.xor(b.v));
	}

	public static Polynomial multiply(Polynomial a, Polynomial b) {
		return a.multiply(b);
	}

	public static Polynomial square(Polynomial a) {
		return a.square();
	}

	public static Polynomial shl(Polynomial a, int n) {
		return new Polynomial(a.maxDeg, a.v.shiftLeft(n));
	}

	/**
	 * Uniform random polynomial of degree at most deg.
	 */
	public static Polynomial RandomPolynomial(int deg, Random rnd) {
		// Draws each of the deg+1 coefficient bits, so deg = 3 gives values 0 to 15.
		return new Polynomial(deg, new BigInteger(deg + 1, rnd));
	}

	public void assign(Polynomial p) {
		v = p.v;
	}

	/**
	 * Sets the coefficient of x^i to one.
	 */
	public void set(int i) {
		v = v.setBit(i);
	}

	public void add(Polynomial p) {
		v = v.xor(p.v);
	}

	public void shl(int n) {
		v = v.shiftLeft(n);
	}

	public void shr(int n) {
		v = v.shiftRight(n);
	}

	/**
	 * Keeps the terms of degree d and below.
	 */
	public void truncate(int d) {
		// The mask has bits 0 to d set, for example 0b1111 for d = 3.
		v = v.and(BigInteger.ONE.shiftLeft(d + 1).subtract(BigInteger.ONE));
	}

	/**
	 * Carry-less product; this and p are left unchanged.
	 */
	public Polynomial multiply(Polynomial p) {
		long[] a = toLongs(v), b = toLongs(p.v);
		// Each operand has fewer than 64 times its word count bits, so the product fits in
		// a.length+b.length words; a zero operand gives empty arrays and a zero result.
		long[] c = new long[a.length + b.length];
		for (int i = 0; i < a.length; i++) {
			long ai = a[i];
			for (int bit = 0; bit < 64; bit++) {
				if (((ai >>> bit) & 1) == 0)
					continue;
				for (int j = 0; j < b.length; j++) {
					// For each set bit of a, b shifted by that bit is XORed in and the bits pushed
					// out are carried into the next word. Bit 0 skips the carry because Java takes
					// shift counts mod 64, so b[j] >>> 64 would be b[j] and not 0. Example: for
					// (x+1)(x+1), bit 0 XORs 0b11 and bit 1 XORs 0b110, giving 0b101 = x^2+1.
					c[i + j] ^= b[j] << bit;
					if (bit != 0)
						c[i + j + 1] ^= b[j] >>> (64 - bit);
				}
			}
		}
		return new Polynomial(Math.max(maxDeg, p.maxDeg), fromLongs(c));
	}

	/**
	 * Square by spreading the bits: x^i becomes x^2i. This is left unchanged.
	 */
	public Polynomial square() {
		long[] a = toLongs(v);
		long[] c = new long[2 * a.length];
		for (int i = 0; i < a.length; i++) {
			for (int bit = 0; bit < 64; bit++) {
				if (((a[i] >>> bit) & 1) != 0) {
					// Bit i of the value goes to bit 2i: x^33 (word 0, bit 33) gives k = 66, which
					// is word 1, bit 2.
					int k = 2 * (64 * i + bit);
					c[k >>> 6] |= 1L << (k & 63);
				}
			}
		}
		return new Polynomial(maxDeg, fromLongs(c));
	}

	private static long[] toLongs(BigInteger x) {
		long[] r = new long[(x.bitLength() + 63) / 64];
		for (int i = 0; i < r.length; i++)
			r[i] = x.shiftRight(64 * i).longValue();
		return r;
	}

	private static BigInteger fromLongs(long[] c) {
		byte[] b = new byte[8 * c.length];
		for (int i = 0; i < c.length; i++)
			for (int k = 0; k < 8; k++)
				b[b.length - 1 - 8 * i - k] = (byte) (c[i] >>> (8 * k));
		return new BigInteger(1, b);
	}

	/**
	 * The zero polynomial has degree -1.
	 */
	public int degree() {
		return v.bitLength() - 1;
	}

	public int maxDegree() {
		return maxDeg;
	}

	/**
	 * Exponents of the nonzero terms, lowest first: x^7+x^6+x^3+1 gives {0, 3, 6, 7}.
	 */
	public int[] coefficients() {
		int[] res = new int[v.bitCount()];
		for (int i = 0, k = 0; k < res.length; i++)
			if (v.testBit(i))
				res[k++] = i;
		return res;
	}

	public boolean equals(Polynomial p) {
		return v.equals(p.v);
	}

	public boolean isZero() {
		return v.signum() == 0;
	}

	public boolean isZeroOrOne() {
		return v.bitLength() <= 1;
	}

	/**
	 * Unsigned big-endian, at least (maxDegree+8)/8 octets.
	 */
	public byte[] toByteArray() {
		byte[] b = v.toByteArray();
		// BigInteger.toByteArray adds a zero sign octet when the top bit is set, and it is dropped
		// here; zero encodes as a single zero octet before padding.
		int off = (b.length > 1 && b[0] == 0) ? 1 : 0;
		// Example: maxDeg 7 and value 0x80 give octets {0, 0x80}, off 1 and len max(1, 15/8) = 1,
		// so the result is {0x80}. maxDeg 163 pads to at least 21 octets.
		int len = Math.max(b.length - off, (maxDeg + 8) / 8);
		byte[] res = new byte[len];
		System.arraycopy(b, off, res, len - (b.length - off), b.length - off);
		return res;
	}

	public BigInteger toBigInteger() {
		return v;
	}

	@Override
	public String toString() {
		return v.toString(16);
	}

	/**
	 * Terms highest first, e.g. "x^7+x^6+x^3+1".
	 */
	public String toString_pol() {
		if (isZero())
			return "0";
		StringBuilder s = new StringBuilder();
		for (int i = degree(); i >= 0; i--) {
			if (!v.testBit(i))
				continue;
			if (s.length() > 0)
				s.append('+');
			s.append(i == 0 ? "1" : i == 1 ? "x" : "x^" + i);
		}
		return s.toString();
	}
}
