/*
 * Checks prime-field point arithmetic on P-256, decoded from its explicit parameters. It covers
 * Jacobian accumulation through affine addition, subtraction and doubling, in both the general
 * JacobianPoint and the a = -3 JacobianPoint_NIST. Every result is compared with Point.add or
 * Point.scalarMultiplyaffine. Infinity, negation and fixed-length coordinate encoding are covered
 * as well.
 */
package com.evvitec.ecc.gfp;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitec.ecc.P256;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class ArithmeticTest {
	private final Curve C = (Curve) com.evvitec.ecc.Curve.decode(P256.PARAMS);
	private final Point G = (Point) C.getG();

	/**
	 * This constructor is needed only to declare the checked exception that Curve.decode in the
	 * field initialisers can throw.
	 */
	ArithmeticTest() throws Exception {
	}

	private static Point negate(Point P) {
		// Negation is (x, -y), and -y is formed as 0 - y in the field of P's curve so that it
		// stays reduced modulo p.
		return new Point(new FieldElement(P.getx()), FieldElement.subtract(FieldElement.Zero(P.C.p), P.gety()), P.C);
	}

	@Test
	void infinityIsNeutralAndMapsToZEqualsZero() {
		Point O = Point.Infinity(C);
		// A Jacobian point made from infinity has Z = 0. Doubling it and adding or subtracting
		// affine infinity must leave it at infinity until G is added.
		JacobianPoint J = new JacobianPoint(O);
		assertTrue(J.Z.isZero());
		J.doublePoint();
		J.add_affine(O.getPointElement());
		J.sub_affine(O.getPointElement());
		assertTrue(J.toPoint().isInfinity());
		J.add_affine(G.getPointElement());
		assertTrue(J.toPoint().equals(G));
		assertTrue(G.scalarMultiply(BigInteger.ZERO).isInfinity());
		assertTrue(G.scalarMultiply(C.getOrder()).isInfinity());
		assertTrue(Point.scalarMultiply(G.getPointElement(), C.getOrder(), C).isInfinity());
	}

	@Test
	void pointPlusItsNegativeIsInfinity() {
		Point P = Point.scalarMultiplyaffine(G, BigInteger.valueOf(5));
		Point minusP = negate(P);
		assertTrue(minusP.isOnCurve());
		assertTrue(Point.add(P, minusP).isInfinity());
		JacobianPoint J = new JacobianPoint(Point.Infinity(C));
		J.add_affine(P.getPointElement());
		J.add_affine(minusP.getPointElement());
		assertTrue(J.toPoint().isInfinity());
		J.add_affine(P.getPointElement());
		J.sub_affine(P.getPointElement());
		assertTrue(J.toPoint().isInfinity());
		assertEquals(BigInteger.ZERO, P.addXCoordstoBigInteger(minusP));
		// (n-1)G = -G
		assertTrue(G.scalarMultiply(C.getOrder().subtract(BigInteger.ONE)).equals(negate(G)));
	}

	/**
	 * Doubling by add_affine of the same point, by doublePoint, and affine, in the general and the
	 * a = -3 formulas; the added points are left unchanged.
	 */
	@Test
	void doublingAndTheMinus3PathAgreeWithTheGeneralOne() {
		Point P = Point.scalarMultiplyaffine(G, BigInteger.valueOf(3));
		Point P2 = Point.add(P, P);
		String before = P.toString();
		// Both forms start at infinity. The second add_affine of P must take the doubling branch,
		// and doublePoint followed by sub_affine then turns 2P into 4P - P = 3P.
		for (JacobianPoint J : new JacobianPoint[] { new JacobianPoint(Point.Infinity(C)), new JacobianPoint_NIST(Point.Infinity(C)) }) {
			J.add_affine(P.getPointElement());
			J.add_affine(P.getPointElement());
			assertTrue(J.toPoint().equals(P2));
			J.doublePoint();
			J.sub_affine(P.getPointElement());
			assertTrue(J.toPoint().equals(Point.scalarMultiplyaffine(P, BigInteger.valueOf(3))));
		}
		assertEquals(before, P.toString());
		assertEquals(P2.getx().toBigInteger(), P.addXCoordstoBigInteger(P));

		BigInteger k = new BigInteger("8c1f3a6b2d4e5f60718293a4b5c6d7e8f9012345", 16);
		Point expected = Point.scalarMultiplyaffine(G, k);
		// k is a 160-bit scalar. The comb and the width-4 NAF routines must both match the affine
		// result.
		assertTrue(G.scalarMultiply(k).equals(expected));			// fixed comb, a = -3
		assertTrue(new Point(G.getPointElement(), C).scalarMultiplyNAFw(k, 4).equals(expected));
		// the same point on the curve taken through the general formulas
		JacobianPoint gen = new JacobianPoint(Point.Infinity(C)), nist = new JacobianPoint_NIST(Point.Infinity(C));
		// Left-to-right double-and-add: each bit doubles the accumulator, and a set bit adds G.
		// Doubling infinity stays infinity, so the first set bit makes the accumulator G.
		for (int i = k.bitLength() - 1; i >= 0; i--) {
			gen.doublePoint();
			nist.doublePoint();
			if (k.testBit(i)) {
				gen.add_affine(G.getPointElement());
				nist.add_affine(G.getPointElement());
			}
		}
		assertTrue(gen.toPoint().equals(expected));
		assertTrue(nist.toPoint().equals(expected));
	}

	@Test
	void coordinatesKeepTheOctetLengthOfP() {
		// A negative int is reduced modulo p, so -3 becomes p - 3.
		assertEquals(C.p.subtract(BigInteger.valueOf(3)), new FieldElement(-3, C.p).toBigInteger());
		byte[] x = new Point(new FieldElement(5, C.p), FieldElement.One(C.p), C).xToByteArray();
		// Coordinates are left-padded to 32 octets, the length of p, so x = 5 shows up only in the
		// last octet.
		assertEquals(32, x.length);
		assertEquals(5, x[31]);
		assertEquals(32, C.getA().length);
	}
}
