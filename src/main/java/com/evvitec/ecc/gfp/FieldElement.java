/*
 * Stores each GF(p) element as a BigInteger together with its modulus and reduces on construction
 * and after every instance operation. Static operations use the modulus of their first argument;
 * the modulus of the second argument is not compared.
 */
package com.evvitec.ecc.gfp;

import java.math.BigInteger;

/**
 * Element of GF(p), kept reduced to [0, p). The static operations return new elements; the
 * instance operations change this element only.
 */
class FieldElement {
	private BigInteger v;
	private BigInteger p;

	private FieldElement(BigInteger v, BigInteger p) {
		// BigInteger.mod returns a value in [0, p) even for negative input and throws
		// ArithmeticException when p is not positive.
		this.v = v.mod(p);
		this.p = p;
	}

	/**
	 * Negative values are reduced, so -3 gives p-3.
	 */
	public FieldElement(int v, BigInteger p) {
		this(BigInteger.valueOf(v), p);
	}

	public FieldElement(FieldElement e) {
		// Sharing v is enough for a copy, because every instance operation assigns a new
		// BigInteger instead of changing the old one.
		v = e.v;
		p = e.p;
	}

	/**
	 * Unsigned big-endian octets.
	 */
	public FieldElement(byte[] serialization, BigInteger p) {
		this(new BigInteger(1, serialization), p);
	}

	public static FieldElement Zero(BigInteger p) {
		return new FieldElement(BigInteger.ZERO, p);
	}

	public static FieldElement One(BigInteger p) {
		return new FieldElement(BigInteger.ONE, p);
	}

	/**
	 * Throws ArithmeticException for zero.
	 */
	public static FieldElement inverse(FieldElement a) {
		return new FieldElement(a.v.modInverse(a.p), a.p);
	}

	public static FieldElement subtract(FieldElement a, FieldElement b) {
		return new FieldElement(a.v.subtract(b.v), a.p);
	}

	public static FieldElement multiply(FieldElement a, FieldElement b) {
		return new FieldElement(a.v.multiply(b.v), a.p);
	}

	public void multiply(FieldElement a) {
		v = v.multiply(a.v).mod(p);
	}

	public void add(FieldElement a) {
		v = v.add(a.v).mod(p);
	}

	public void subtract(FieldElement a) {
		v = v.subtract(a.v).mod(p);
	}

	public boolean isZero() {
		return v.signum() == 0;
	}

	public boolean equals(FieldElement e) {
		return v.equals(e.v);
	}

	public BigInteger toBigInteger() {
		return v;
	}

	/**
	 * Big-endian; a leading zero octet may be present.
	 */
	public byte[] toByteArray() {
		return v.toByteArray();
	}

	/**
	 * Hex in exactly twice the octet length of p, as Point.xToByteArray expects.
	 */
	@Override
	public String toString() {
		String s = v.toString(16);
		// Example: a 256-bit p gives 2*32 = 64 hex digits, so 0xff becomes 62 zeros followed by
		// ff; a 255-bit p also gives 64.
		int len = 2 * ((p.bitLength() + 7) / 8);
		StringBuilder res = new StringBuilder(len);
		for (int i = s.length(); i < len; i++)
			res.append('0');
		return res.append(s).toString();
	}
}
