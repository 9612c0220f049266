/*
 * Accumulates point sums and doublings in Jacobian coordinates, so no field inversion is needed
 * until toPoint does a single one to return an affine Point. doublePoint takes its slope from
 * slope(), which a subclass may replace. add_affine and sub_affine add affine points in mixed
 * form.
 */
package com.evvitec.ecc.gfp;

/**
 * Point in Jacobian coordinates (X, Y, Z) for the affine point (X/Z^2, Y/Z^3); Z = 0 is the point
 * at infinity. The operations change this point and never the affine points they are given.
 */
class JacobianPoint {
	FieldElement X, Y, Z;
	Curve C;

	/**
	 * The affine infinity sentinel becomes Z = 0.
	 */
	JacobianPoint(Point P) {
		C = P.C;
		if (P.isInfinity()) {
			X = FieldElement.One(C.p);
			Y = FieldElement.One(C.p);
			Z = FieldElement.Zero(C.p);
		}
		else {
			// The coordinates are copied, so the in-place updates on X, Y and Z never change P.
			X = new FieldElement(P.getx());
			Y = new FieldElement(P.gety());
			Z = FieldElement.One(C.p);
		}
	}

	/**
	 * M = 3X^2 + aZ^4
	 */
	FieldElement slope() {
		FieldElement M = FieldElement.multiply(X, X);
		M.multiply(new FieldElement(3, C.p));
		FieldElement Z2 = FieldElement.multiply(Z, Z);
		FieldElement aZ4 = FieldElement.multiply(Z2, Z2);
		aZ4.multiply(C.a);
		M.add(aZ4);
		return M;
	}

	/**
	 * S = 4XY^2, X' = M^2 - 2S, Y' = M(S - X') - 8Y^4, Z' = 2YZ
	 */
	void doublePoint() {
		if (Z.isZero())
			return;
		// Y = 0 means a vertical tangent, so the double is infinity.
		if (Y.isZero()) {
			Z = FieldElement.Zero(C.p);
			return;
		}
		FieldElement M = slope();
		FieldElement Y2 = FieldElement.multiply(Y, Y);
		FieldElement S = FieldElement.multiply(X, Y2);
		S.multiply(new FieldElement(4, C.p));
		FieldElement X3 = FieldElement.multiply(M, M);
		X3.subtract(S);
		X3.subtract(S);
		FieldElement Y4 = FieldElement.multiply(Y2, Y2);
		Y4.multiply(new FieldElement(8, C.p));
		// Z, then Y, then X are replaced in that order: Z' needs the old Y, Y' needs S and X3, and
		// every other use of the old values has already happened above.
		Z = FieldElement.multiply(Y, Z);
		Z.multiply(new FieldElement(2, C.p));
		Y = FieldElement.subtract(S, X3);
		Y.multiply(M);
		Y.subtract(Y4);
		X = X3;
	}

	/**
	 * Mixed addition of the affine point Q. The infinity sentinel adds nothing.
	 */
	void add_affine(PointElement Q) {
		if (Q.isInfinity(C))
			return;
		if (Z.isZero()) {
			// Copies again, so that later in-place updates leave Q untouched.
			X = new FieldElement(Q.x);
			Y = new FieldElement(Q.y);
			Z = FieldElement.One(C.p);
			return;
		}
		// U2 = x Z^2, S2 = y Z^3, H = U2 - X, R = S2 - Y
		FieldElement Z2 = FieldElement.multiply(Z, Z);
		FieldElement H = FieldElement.multiply(Q.x, Z2);
		H.subtract(X);
		FieldElement R = FieldElement.multiply(Q.y, Z2);
		R.multiply(Z);
		R.subtract(Y);
		// H = 0 means equal x coordinates: with R = 0 the points coincide and are doubled,
		// otherwise Q is the negative of this point and the sum is infinity.
		if (H.isZero()) {
			if (R.isZero())
				doublePoint();
			else
				Z = FieldElement.Zero(C.p);
			return;
		}
		// X' = R^2 - H^3 - 2XH^2, Y' = R(XH^2 - X') - YH^3, Z' = ZH
		FieldElement H2 = FieldElement.multiply(H, H);
		FieldElement H3 = FieldElement.multiply(H2, H);
		FieldElement V = FieldElement.multiply(X, H2);
		FieldElement X3 = FieldElement.multiply(R, R);
		X3.subtract(H3);
		X3.subtract(V);
		X3.subtract(V);
		// Y becomes YH^3 in place, and V turns from XH^2 into R(XH^2 - X') - YH^3, so V is reused
		// as the new Y.
		Y.multiply(H3);
		V.subtract(X3);
		V.multiply(R);
		V.subtract(Y);
		Y = V;
		X = X3;
		Z.multiply(H);
	}

	/**
	 * Adds (x, -y); the infinity sentinel subtracts nothing.
	 */
	void sub_affine(PointElement Q) {
		if (Q.isInfinity(C))
			return;
		add_affine(new PointElement(Q.x, FieldElement.subtract(FieldElement.Zero(C.p), Q.y)));
	}

	Point toPoint() {
		if (Z.isZero())
			return Point.Infinity(C);
		// One inversion gives Z^-1, and then x = X·Z^-2 and y = Y·Z^-3.
		FieldElement zi = FieldElement.inverse(Z);
		FieldElement zi2 = FieldElement.multiply(zi, zi);
		FieldElement x = FieldElement.multiply(X, zi2);
		FieldElement y = FieldElement.multiply(Y, zi2);
		y.multiply(zi);
		return new Point(x, y, C);
	}
}
