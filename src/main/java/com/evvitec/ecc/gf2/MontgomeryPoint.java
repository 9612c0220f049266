/*
 * Holds x-only projective (X, Z) coordinates and updates them in place. add sets this to its sum
 * with P2, given the affine x of their known difference P. doubl computes X^4 + b·Z^4 and X^2·Z^2.
 */
package com.evvitec.ecc.gf2;

/* Class for (x,z) coordinates
 */
class MontgomeryPoint {
	FieldElement x;
	FieldElement z;
	Curve C; 
	
	public void add(MontgomeryPoint P2, PointElement P) {
		FieldElement T1 = new FieldElement(P.x);
		x.multiply(P2.z);
		z.multiply(P2.x);
		FieldElement T2 = FieldElement.multiply(x, z);
		z.add(x);
		z.square();
		x = FieldElement.multiply(z, T1);
		x.add(T2);
	}
	public void add(MontgomeryPoint P2, Point P) {
		add(P2, P.P);
	}
	
	public void doubl() {
		x.square(); z.square();
		FieldElement T1  = new FieldElement(z);
		z.multiply(x);
		T1.square();
		T1.multiply(C.b);
		x.square();
		x.add(T1);
	}
}
