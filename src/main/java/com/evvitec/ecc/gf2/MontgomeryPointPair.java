/*
 * Links an affine Point to a ladder pair. The constructor seeds mP1 with P as (x, 1) and mP2 with
 * 2P as (x^4 + b, x^2). toPoint recovers the affine point in mP1 from P's x and y using one
 * inversion. toPoint overwrites mP1's and mP2's elements, so the pair does not stay usable
 * afterward.
 */
package com.evvitec.ecc.gf2;

/* Class for passing back and forth from PointElement to MontgomeryPoint
 */
class MontgomeryPointPair {
	Point P;
	MontgomeryPoint mP1, mP2;
	Curve C;
	public MontgomeryPointPair(Point P) {
		mP1=new MontgomeryPoint();
		mP2=new MontgomeryPoint();
		mP1.x = new FieldElement(P.getx());
		mP1.z = FieldElement.One(P.C.F);
		mP2.z = FieldElement.square(P.getx());
		mP2.x = FieldElement.square(mP2.z);
		mP2.x.add(P.C.b);
		mP1.C = P.C;
		mP2.C = P.C;
		this.P = P;
	}
	
	public Point toPoint() {
		if (mP1.z.isZero())
			return Point.Infinity(P.C);
		// When mP2 is at infinity, mP1 equals -P, which is (x, x + y).
		if (mP2.z.isZero())
			return new Point(new FieldElement(P.getx()), FieldElement.add(P.getx(), P.gety()), P.C);
		FieldElement X1 = mP1.x, Z1 = mP1.z, X2 = mP2.x, Z2 = mP2.z, T1, T2, T3, T4;
		T1 = new FieldElement(P.getx());
		T2 = new FieldElement(P.gety());
		T3 = FieldElement.multiply(Z1, Z2);
		Z1.multiply(T1);
		Z1.add(X1);
		Z2.multiply(T1);
		X1.multiply(Z2);
		Z2.add(X2);
		Z2.multiply(Z1);
		T4 = FieldElement.square(T1);
		T4.add(T2);
		T4.multiply(T3);
		T4.add(Z2);
		T3.multiply(T1);
		T3.inverse();
		T4.multiply(T3);
		X2 = FieldElement.multiply(X1, T3);
		Z2.assign(X2);
		Z2.add(T1);
		Z2.multiply(T4);
		Z2.add(T2);
		return new Point(X2, Z2, P.C);
	}
}
