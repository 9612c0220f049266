/*
 * Wraps a polynomial of degree below m as an element of a given binary Field and implements its
 * arithmetic. Instance methods change this element, while the static ones return a new element,
 * and every multiply and square is followed by Field.reduce. On top of these it builds
 * square-and-multiply exponentiation and three ways to invert; inverse uses the extended-Euclid
 * one.
 */
package com.evvitec.ecc.gf2;

import com.evvitec.ASN1.OctetString;

import java.math.BigInteger;

class FieldElement {
	private Polynomial pol; // Polynomial representation of element
	private Field F;

	public static FieldElement Zero(Field F) {
		FieldElement res = new FieldElement(F);
		res.pol = new Polynomial(F.degree()-1);
		return res;
	}

	public static FieldElement One(Field F) {
		FieldElement res = new FieldElement(F);
		res.pol = new Polynomial(F.degree()-1, 1);
		return res;
	}

	private FieldElement(Field F) {
		this.F = F;
	}

	public FieldElement(Polynomial pol, Field F) {
		this.pol = pol;
		this.F = F;
	}

	public FieldElement(FieldElement e) {
		// pol is shared with e, not copied, so in-place add, set and assign through either element
		// are seen by both.
		pol = e.pol;
		F   = e.F;
	}
	
	public FieldElement(OctetString fe, Field F) {
		this(fe.value, F);
	}
	
	public byte[] toByteArray() {
		return pol.toByteArray();
	}
	
	public FieldElement(byte[] serialization, Field F) {
		// The bytes are read into a polynomial sized for degree m - 1.
		pol=new Polynomial(F.degree()-1, serialization);
		this.F=F;
	}
	
	public BigInteger toBigInteger() {
		return pol.toBigInteger();
	}

	public boolean equals(FieldElement e) {
		return pol.equals(e.pol);
	}

	public boolean isZero() {
		return pol.isZero();
	}

	
	public void add(FieldElement b) {
		pol.add(b.pol);
	}

	
	public void set(int n) {
		pol.set(n);
	}

	
	public void assign(FieldElement a) {
		pol.assign(a.pol);
	}

	
	public static FieldElement add(FieldElement a, FieldElement b) {
		FieldElement res = new FieldElement(a.F);
		res.pol = Polynomial.add(a.pol, b.pol);
		return res;
	}

	
	public void multiply(FieldElement a) {
		pol = pol.multiply(a.pol);
		F.reduce(pol);
	}

	
	
	public static FieldElement multiply(FieldElement a, FieldElement b) {
		FieldElement res = new FieldElement(a.F);
		res.pol = Polynomial.multiply(a.pol, b.pol);
		a.F.reduce(res.pol);
		return res;
	}


	public void square() {
		pol = pol.square();
		F.reduce(pol);
	}

	
	public static FieldElement square(FieldElement a) {
		FieldElement res = new FieldElement(a.F);
		res.pol = Polynomial.square(a.pol);
		a.F.reduce(res.pol);
		return res;
	}

	
	public static FieldElement exp(FieldElement f, BigInteger exponent) {
		// Works left to right over the exponent's bits: for exponent 5 (binary 101), a goes 1, f,
		// f^2, f^4, f^5. An exponent of zero returns one.
		FieldElement a = One(f.F);
		int length = exponent.bitLength();
		for (int i=length-1; i>=0; i--) {
			a.square();
			if (exponent.testBit(i))
				a.multiply(f);
		}
		return a;
	}
	
	
	public void exp(BigInteger exponent) {
		pol = exp(this, exponent).pol;
	}


	public static FieldElement inverseByExp(FieldElement f) {
		// A nonzero element satisfies a^(2^m - 1) = 1, so raising it to 2^m - 2 gives its inverse.
		BigInteger exponent = BigInteger.TWO;
		exponent = exponent.pow(f.F.degree());
		exponent = exponent.subtract(BigInteger.TWO); 
		return exp(f, exponent);
	}

	
	public static FieldElement inverseByXGCD(FieldElement a) {
		// Keeps b·a ≡ u and c·a ≡ v modulo f, starting from u = a and v = f. Each step cancels u's
		// top term with v·x^j, swapping the roles when u has the lower degree, until u is 0 or 1.
		Polynomial b = new Polynomial(a.F.degree()-1, 1); // init b as 1
		Polynomial c = new Polynomial(a.F.degree()-1); 
		Polynomial u = new Polynomial(a.pol);
		Polynomial v = new Polynomial(a.F.f);
		while (!u.isZeroOrOne()) {
			int j = u.degree() - v.degree();
			if (j<0) {
				Polynomial t = u;
				u = v;
				v = t;
				t = b;
				b = c;
				c = t;
				j = -j;
			}
			u.add(Polynomial.shl(v,j));
			b.add(Polynomial.shl(c,j));
		}
		return new FieldElement(b, a.F);
	}
	
	
	public static FieldElement inverseByPower(FieldElement a) {
		// An addition chain over the bits of m = deg - 1 builds a^(2^k - 1), and a final square
		// gives a^(2^deg - 2). For deg = 3 and m = 2, the mask starts at 1, one pass makes fn =
		// a^3, bit 0 of m is clear, and squaring yields a^6.
		FieldElement fn = new FieldElement(a);
		int m=a.F.degree()-1;
		int k = 1, mask = 1;
		while (mask<=m)
			mask <<= 1;
		mask = mask>>>2;
		do {
			FieldElement fy = new FieldElement(fn);
			for (int i=0; i<k; i++)
				fy.square();
			k<<=1;
			fn.multiply(fy);
			// A set bit extends the chain by one, so fn becomes a^(2^(k+1) - 1).
			if ((m&mask)!=0) {
				fn.square();
				fn.multiply(a);
				k++;
			}
			mask = mask >> 1;
		} while(mask!=0);
		fn.square();
		return fn;
	}
	
	
	public static FieldElement inverse(FieldElement f) {
		return inverseByXGCD(f);
	}
	
	
	public void inverse() {
		pol=inverse(this).pol;
	}
	
	
	@Override
	public String toString() {
		return pol.toString();
	}

	public String toString_pol() {
		return pol.toString_pol();
	}
}
