/*
 * Wraps an affine point element together with its binary curve and implements the generic point
 * operations for it. Scalar multiplication goes through ladder, which leaves the doublings and
 * differential additions to MontgomeryPointPair and converts back with toPoint.
 * addXCoordstoBigInteger computes only the x coordinate of a sum, directly in affine form.
 */
package com.evvitec.ecc.gf2;

import java.math.BigInteger;

/**
 * Point on a curve over GF(2^m). Scalar multiplication runs the Montgomery ladder on x/z
 * coordinates (MontgomeryPointPair); the point at infinity is the sentinel (0,0).
 */
public class Point extends com.evvitec.ecc.Point {
	Curve C;
	PointElement P;

	/**
	 * Construct a point from the output of Point.toByteArray()
	 */
	public Point(byte[] serialization, Curve C) {
		P = new PointElement(serialization, C.F);
		this.C = C;
	}

	Point(FieldElement x, FieldElement y, Curve C) {
		P = new PointElement(x, y);
		this.C = C;
	}

	Point(PointElement P, Curve C) {
		this.P = P;
		this.C = C;
	}

	static Point Infinity(Curve C) {
		return new Point(FieldElement.Zero(C.F), FieldElement.Zero(C.F), C);
	}

	static Point scalarMultiply(PointElement P, BigInteger k, Curve C) {
		return new Point(P, C).ladder(k);
	}

	@Override
	public com.evvitec.ecc.Point scalarMultiply(BigInteger k) {
		return ladder(k);
	}

	/**
	 * mP1 holds jP and mP2 (j+1)P, where j is the part of k read so far; each bit of k below the
	 * top one takes one differential addition and one doubling.
	 */
	private Point ladder(BigInteger k) {
		// Zero k and the infinity input both return infinity at once, so the pair is never built
		// from the (0,0) sentinel.
		if (k.signum() == 0 || isInfinity())
			return Infinity(C);
		MontgomeryPointPair pair = new MontgomeryPointPair(this);
		// The top bit is never read in the loop: k = 1 runs no iteration and returns the pair as
		// constructed, while k = 5 (binary 101) iterates for bits 1 and 0.
		for (int i = k.bitLength() - 2; i >= 0; i--) {
			if (k.testBit(i)) {
				// Either branch calls add once and doubl once and only swaps the roles of the two
				// members; this is passed as the difference of the pair.
				pair.mP1.add(pair.mP2, this);
				pair.mP2.doubl();
			} else {
				pair.mP2.add(pair.mP1, this);
				pair.mP1.doubl();
			}
		}
		return pair.toPoint();
	}

	FieldElement getx() {
		return P.x;
	}

	FieldElement gety() {
		return P.y;
	}

	@Override
	public boolean isOnCurve() {
		return P.isOnCurve(C);
	}

	@Override
	public com.evvitec.ecc.Curve getCurve() {
		return C;
	}

	@Override
	public boolean equals(com.evvitec.ecc.Point Q) {
		// Q must be a gf2 Point, otherwise the cast throws ClassCastException.
		return P.equals(((Point) Q).P);
	}

	@Override
	public boolean isInfinity() {
		// Only (0,0) counts as infinity; a point with x = 0 and a nonzero y is finite.
		return P.x.isZero() && P.y.isZero();
	}

	@Override
	public BigInteger xtoBigInteger() {
		return P.x.toBigInteger();
	}

	/**
	 * The x coordinate in (m+7)/8 octets.
	 */
	@Override
	public byte[] xToByteArray() {
		// For example, degree 163 gives (163+7)/8 = 21 octets, copied from the encoding starting
		// after its first octet.
		int len = (C.F.degree() + 7) / 8;
		byte[] enc = P.toByteArray(C.F);
		byte[] res = new byte[len];
		System.arraycopy(enc, 1, res, 0, len);
		return res;
	}

	/**
	 * The x coordinate of this + T in affine coordinates, 0 if the sum is infinity.
	 * Addition: l = (y1+y2)/(x1+x2), x3 = l^2+l+x1+x2+a. Doubling: l = x+y/x, x3 = l^2+l+a.
	 */
	@Override
	public BigInteger addXCoordstoBigInteger(com.evvitec.ecc.Point T) {
		Point Q = (Point) T;
		if (isInfinity())
			return Q.xtoBigInteger();
		if (Q.isInfinity())
			return xtoBigInteger();
		FieldElement l, x3;
		// Distinct x gives the chord case; in characteristic 2 the sum and the difference of
		// coordinates are the same, so add stands in for both.
		if (!P.x.equals(Q.P.x)) {
			FieldElement sx = FieldElement.add(P.x, Q.P.x);
			l = FieldElement.multiply(FieldElement.add(P.y, Q.P.y), FieldElement.inverse(sx));
			x3 = FieldElement.square(l);
			x3.add(sx);
		} else if (P.y.equals(Q.P.y) && !P.x.isZero()) {
			l = FieldElement.multiply(P.y, FieldElement.inverse(P.x));
			l.add(P.x);
			x3 = FieldElement.square(l);
		} else {
			// Q = -P, i.e. y2 = x + y1, or the doubling of a point with x = 0
			return BigInteger.ZERO;
		}
		// The terms l and a are shared by the addition and doubling formulas, so both branches
		// continue here.
		x3.add(l);
		x3.add(C.a);
		return x3.toBigInteger();
	}

	@Override
	public byte[] toByteArray() {
		return P.toByteArray(C.F);
	}

	@Override
	public String toString() {
		return P.toString();
	}
}
