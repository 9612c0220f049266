/*
 * Checks arithmetic over GF(2^m) on K-163 and B-233. It covers the three field inversion routines,
 * reduction with one, two or three middle exponents, and the point at infinity with point
 * negation. It also checks that scalar multiplication agrees with the affine chord and tangent
 * additions inside addXCoordstoBigInteger.
 */
package com.evvitec.ecc.gf2;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class ArithmeticTest {

	/**
	 * Field inverse through the pentanomial (K-163) and trinomial (B-233) reductions.
	 */
	@Test
	void inverseTimesElementIsOne() {
		for (Curve C : new Curve[] { Curve.K163(), Curve.B233() }) {
			FieldElement a = C.G.x, one = FieldElement.One(C.F);
			// Each inverse is checked by multiplying back to One, not against a fixed value, so
			// the routines may take different paths and still pass.
			assertTrue(FieldElement.multiply(a, FieldElement.inverse(a)).equals(one));
			assertTrue(FieldElement.multiply(a, FieldElement.inverseByExp(a)).equals(one));
		}
	}

	/**
	 * inverseByPower where deg-1 is a power of two, in GF(2^5) = F_2[x]/(x^5+x^2+1).
	 */
	@Test
	void inverseByPowerWhenDegreeLessOneIsAPowerOfTwo() {
		Field F = new Field(5, 2, 0);
		// 0x06 is x^2 + x. Here deg - 1 = 4 is a power of two, the case this routine's name
		// targets.
		FieldElement a = new FieldElement(new byte[] { 0x06 }, F);
		assertTrue(FieldElement.multiply(a, FieldElement.inverseByPower(a)).equals(FieldElement.One(F)));
	}

	/**
	 * reduce folds by every exponent the constructors store, one or three as well: x^4·x^4 = x^8
	 * is x^2 modulo x^5+x^2 and x modulo x^5+x^3+x^2+x.
	 */
	@Test
	void reduceWithOneOrThreeExponents() {
		FieldElement a = new FieldElement(new byte[] { 0x10 }, new Field(5, 2));
		assertEquals(BigInteger.valueOf(4), FieldElement.multiply(a, a).toBigInteger());
		a = new FieldElement(new byte[] { 0x10 }, new Field(5, 3, 2, 1));
		assertEquals(BigInteger.valueOf(2), FieldElement.multiply(a, a).toBigInteger());
	}

	@Test
	void infinityAndPointPlusItsNegative() {
		Curve C = Curve.K163();
		Point G = (Point) C.getG();
		Point O = Point.Infinity(C);
		assertTrue(O.isInfinity());
		// Infinity has no affine coordinates, so isOnCurve reports false for it even though it is
		// the group's neutral element.
		assertFalse(O.isOnCurve());
		assertTrue(G.scalarMultiply(BigInteger.ZERO).isInfinity());
		assertTrue(O.scalarMultiply(BigInteger.TEN).isInfinity());
		assertTrue(G.scalarMultiply(C.getOrder()).isInfinity());
		// Adding infinity returns G unchanged, so the sum's x is G's own x.
		assertEquals(G.xtoBigInteger(), O.addXCoordstoBigInteger(G));
		// -G = (x, x + y)
		Point minusG = new Point(G.getx(), FieldElement.add(G.getx(), G.gety()), C);
		assertTrue(minusG.isOnCurve());
		assertEquals(BigInteger.ZERO, G.addXCoordstoBigInteger(minusG));
		// Since nG is infinity, (n - 1)G must equal -G.
		assertTrue(G.scalarMultiply(C.getOrder().subtract(BigInteger.ONE)).equals(minusG));
	}

	/**
	 * The ladder against the affine chord and tangent rules of addXCoordstoBigInteger.
	 */
	@Test
	void ladderAgreesWithAffineDoublingAndAddition() {
		Curve C = Curve.B233();
		Point G = (Point) C.getG();
		String before = G.toString();
		Point P = (Point) G.scalarMultiply(BigInteger.valueOf(12345));
		assertTrue(P.isOnCurve());
		Point P2 = (Point) G.scalarMultiply(BigInteger.valueOf(24690));
		// 24690 = 2 * 12345, so adding P to itself takes the doubling rule. Below, 12346 = 12345 +
		// 1 takes the chord rule with G.
		assertEquals(P2.xtoBigInteger(), P.addXCoordstoBigInteger(P));
		Point P1 = (Point) G.scalarMultiply(BigInteger.valueOf(12346));
		assertEquals(P1.xtoBigInteger(), P.addXCoordstoBigInteger(G));
		assertTrue(G.scalarMultiply(BigInteger.ONE).equals(G));
		// Comparing G's string shows that scalar multiplication left the base point unchanged.
		assertEquals(before, G.toString());
		// B-233 coordinates have 233 bits, so (233 + 7) / 8 = 30 octets.
		assertEquals(30, P.xToByteArray().length);
	}
}
