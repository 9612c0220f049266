/*
 * Holds short Weierstrass parameters over GF(p), decoded from ASN.1 ECParameters, and checks them
 * in validate. The coefficients and base point are stored as elements reduced mod p. getG wraps
 * the stored base point in a new Point on each call, and validate uses Point.scalarMultiply for
 * the order check.
 */
package com.evvitec.ecc.gfp;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.crypto.util.Primality;
import com.evvitec.ecc.ASN1.ECParameters;
import com.evvitec.util.ByteArray;

import java.math.BigInteger;

/**
 * Curve y^2 = x^3 + ax + b over GF(p), with base point G of order n.
 */
public class Curve extends com.evvitec.ecc.Curve {
	BigInteger p;
	FieldElement a;
	FieldElement b;
	PointElement G;
	BigInteger order;

	/**
	 * The field parameters must be the prime p (prime_field); G must be uncompressed.
	 */
	public Curve(ECParameters curve) throws ASN1Exception {
		// The field parameters value is cast to ASN1Integer, so any other field type throws
		// ClassCastException; p is read first because a, b and G are reduced with it.
		p = ((ASN1Integer) curve.fieldID.parameters.value).getBigInteger();
		a = new FieldElement(curve.curve.a.value, p);
		b = new FieldElement(curve.curve.b.value, p);
		G = new PointElement(curve.base.value, p);
		order = curve.order.getBigInteger();
	}

	BigInteger getp() {
		return p;
	}

	FieldElement geta() {
		return a;
	}

	@Override
	public BigInteger getOrder() {
		return order;
	}

	/**
	 * Every returned point shares the curve's G, so the fixed-comb table of G is built only once.
	 */
	@Override
	public com.evvitec.ecc.Point getG() {
		return new Point(G, this);
	}

	@Override
	public com.evvitec.ecc.Field getField() {
		return new Field(p);
	}

	/**
	 * a in the octet length of p.
	 */
	@Override
	public byte[] getA() {
		return ByteArray.toByteArray(a.toString());
	}

	@Override
	public byte[] getB() {
		return ByteArray.toByteArray(b.toString());
	}

	/**
	 * Mirrors gf2.Curve.validate: p prime, 4a^3+27b^2 nonzero, G on the curve, n prime and large
	 * enough, n·G infinity, the MOV condition and n different from p.
	 */
	@Override
	public boolean validate() {
		Primality primality = new Primality();
		if (! primality.isProbablePrime(p, 100))
			return false;
		FieldElement d = FieldElement.multiply(a, a);
		d.multiply(a);
		// 4a^3 + 27b^2 is formed as a·a·a·4 plus b·b·27, all mod p; a zero result means the curve
		// is singular.
		d.multiply(new FieldElement(4, p));
		FieldElement t = FieldElement.multiply(b, b);
		t.multiply(new FieldElement(27, p));
		d.add(t);
		if (d.isZero())
			return false;
		if (! G.isOnCurve(this))
			return false;
		if (! primality.isProbablePrime(order, 100))
			return false;
		// Example: for a 256-bit p the second bound needs more than 256/2 + 2 = 130 bits, which
		// the 160-bit bound already exceeds, while a 384-bit p needs at least 195 bits.
		int log2n = order.bitLength();
		// check if n is big enough
		if (log2n <= 160)
			return false;
		// check if n is big enough w.r.t. field order
		if (log2n <= p.bitLength() / 2 + 2)
			return false;
		// The scalar multiplication runs only after the cheaper checks have passed.
		if (! Point.scalarMultiply(G, order, this).isInfinity())
			return false;
		if (! MOVcondition(p, order))
			return false;
		// An order equal to p (an anomalous curve) is rejected.
		if (p.equals(order))
			return false;
		return true;
	}

	public boolean equals(Curve C) {
		return p.equals(C.p) && a.equals(C.a) && b.equals(C.b) && G.equals(C.G) && order.equals(C.order);
	}

	@Override
	public boolean equals(Object x) {
		if (!(x instanceof Curve)) return false;
		return equals((Curve) x);
	}

	@Override
	public String toString() {
		return "p: " + p.toString(16) + ", "
			+ "a: " + a.toString() + ", "
			+ "b: " + b.toString() + ", "
			+ "G: " + G.toString() + ", "
			+ "Order: " + order.toString();
	}
}
