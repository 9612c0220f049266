/*
 * Replaces only the doubling slope, for curves with a = -3.
 */
package com.evvitec.ecc.gfp;

/**
 * Jacobian point on a curve with a = -3, where the doubling slope is M = 3(X - Z^2)(X + Z^2).
 */
class JacobianPoint_NIST extends JacobianPoint {

	JacobianPoint_NIST(Point P) {
		super(P);
	}

	@Override
	FieldElement slope() {
		// 3(X-Z^2)(X+Z^2) = 3X^2 - 3Z^4, which is the general slope with a = -3.
		FieldElement Z2 = FieldElement.multiply(Z, Z);
		FieldElement M = FieldElement.subtract(X, Z2);
		Z2.add(X);
		M.multiply(Z2);
		M.multiply(new FieldElement(3, C.p));
		return M;
	}
}
