/*
 * Represents GF(2^m) as polynomials over GF(2) modulo f = x^m + r(x), and supplies the reduction
 * that FieldElement applies after each multiply and square. Constructors accept r itself, a list
 * of its exponents, or ASN.1 characteristic-two parameters. All of them lead to Field(int,
 * Polynomial), which stores r, f, the exponent list that reduce uses, and a table of r shifted by
 * 0 to 63.
 */
package com.evvitec.ecc.gf2;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ecc.ASN1.CharacteristicTwo;
import com.evvitec.ecc.ASN1.Pentanomial;

import java.util.Random;

public class Field extends com.evvitec.ecc.Field {
	private int deg;
	private Polynomial r;
	private Polynomial[] u;
	public Polynomial f;			// r(x)+x^deg
	private int[] coeffs; 
	
	public Field(int deg, Polynomial r) {
		this.deg = deg;
		this.r = r;
		f = new Polynomial(deg);
		f.assign(r);
		// reduce shifts by each of these exponents, however many r has.
		coeffs = r.coefficients();
		f.set(deg);		// x^m + r(x)
		u = new Polynomial[64];
		for (int i=0; i<64; i++) {
			u[i] = new Polynomial( r.maxDegree() + i );
			u[i].assign(r);
			u[i].shl(i);	// r(x)*x^i
		}
	}
	

	private static int[] asn1ToIntArray (CharacteristicTwo field) throws ASN1Exception {
		// An integer parameter describes a trinomial and yields {k, 0}. A pentanomial yields {k3,
		// k2, k1, 0}, highest first as makeR needs. Any other kind returns null.
		if (field.parameters.value instanceof ASN1Integer) {
			int[] bits = new int[2];
			bits[0] = ((ASN1Integer) field.parameters.value).getInteger();
			bits[1] = 0;
			return bits;
		}

		if (field.parameters.value instanceof Pentanomial) {
			int[] bits = new int[4];
			bits[0] = ((Pentanomial) field.parameters.value).k3.getInteger();
			bits[1] = ((Pentanomial) field.parameters.value).k2.getInteger();
			bits[2] = ((Pentanomial) field.parameters.value).k1.getInteger();
			bits[3] = 0;
			return bits;
		}
		return null;
	}

	
	public Field(CharacteristicTwo field) throws ASN1Exception {
		this (field.m.getInteger(), asn1ToIntArray(field));
	}

	
	private final static Polynomial makeR(int[] coefs) {
		// The first exponent sizes the polynomial, so the array must list the largest exponent
		// first.
		Polynomial r=new Polynomial(coefs[0]);
		for (int i=0; i<coefs.length; i++)
			r.set(coefs[i]);
		return r;
	}

	
	private final static Polynomial makeR(int coef1, int coef2, int coef3, int coef4) {		
		int[] coefs={coef1, coef2, coef3, coef4};
		return makeR(coefs);
	}
	
	
	private final static Polynomial makeR(int coef1, int coef2, int coef3) {		
		int[] coefs={coef1, coef2, coef3};
		return makeR(coefs);
	}
	
	
	private final static Polynomial makeR(int coef1, int coef2) {		
		int[] coefs={coef1, coef2};
		return makeR(coefs);
	}


	private final static Polynomial makeR(int coef1) {		
		int[] coefs={coef1};
		return makeR(coefs);
	}

	
	public Field(int deg, int[] coefs) {
		this(deg, makeR(coefs));
	}


	public Field(int deg, int coef1, int coef2, int coef3, int coef4) {
		this(deg, makeR(coef1, coef2, coef3, coef4));
	}


	public Field(int deg, int coef1, int coef2, int coef3) {
		this(deg, makeR(coef1, coef2, coef3));
	}

	
	public Field(int deg, int coef1, int coef2) {
		this(deg, makeR(coef1, coef2));
	}

	/**
	 * With a single exponent, r is the lone term x^coef1, with no constant term.
	 */
	public Field(int deg, int coef1) {
		this(deg, makeR(coef1));
	}

	public boolean equals(Field f) {
		// Fields compare by degree and r only; the derived f, exponent list and table are not
		// compared.
		return r.equals(f.r) && deg==f.deg;
	}
	
	public void reduce(final Polynomial c) {
		final int m=deg;
		// Degree 2m - 2 is the highest a product of two reduced elements can reach.
		if (c.degree()>2*m-2)
			throw new IllegalArgumentException("Degree too high ("+c.degree()+">"+(2*m-2)+")");
		Polynomial c1=new Polynomial(c);
		Polynomial c0=new Polynomial(c);
		// higher part
		c1.shr(m);
		// lower m bits
		c0.truncate(m-1);
		// Since x^m ≡ r(x), the high part c1 is folded back as c1·r by adding c1 shifted by
		// each exponent of r.
		for (int i=0; i<coeffs.length; i++)
		    c0.add(Polynomial.shl(c1, coeffs[i]));
		
		
		// just once more
		c1.assign(c0);
		// A second fold is needed because the first can leave terms of degree m or more. With m =
		// 163 and r exponents {7, 6, 3, 0}, c1 can reach degree 161 and c1·x^7 degree 168, whose
		// top terms fold again to degree at most 12. Two passes are enough when the largest
		// exponent k of r satisfies 2k - 2 < m; for m = 233 and k = 74 the second pass ends at
		// degree 146.
		c1.shr(m);
		c0.truncate(m-1);
		for (int i=0; i<coeffs.length; i++)
		    c0.add(Polynomial.shl(c1, coeffs[i]));
		
		// The result is written back into the caller's polynomial, so reduce works in place.
		c.assign(c0);
		c.truncate(m-1);
	}

	
	
	@Override
	public String toString() {
		return "F_2^" + deg + " = F_2[X]/(x^" + deg + "+" + r.toString_pol() + ")";
	}
	
	
	public int degree() {
		return deg;
	}


	public FieldElement generateRandom(Random rnd) {
		// Limiting the degree to deg - 1 means the element needs no reduction.
		return new FieldElement( Polynomial.RandomPolynomial(deg-1, rnd) , this);
	}


	@Override
	public int getFieldSize() {
		return deg;
	}
	
}
