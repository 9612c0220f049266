/*
 * Carries the prime modulus of GF(p) and reports its bit length as the field size.
 */
package com.evvitec.ecc.gfp;

import java.math.BigInteger;

/**
 * The prime field GF(p).
 */
public class Field extends com.evvitec.ecc.Field {
	private BigInteger p;

	public Field(BigInteger p) {
		this.p = p;
	}

	public BigInteger getp() {
		return p;
	}

	/**
	 * Size in bits, like the degree of a binary field.
	 */
	@Override
	public int getFieldSize() {
		return p.bitLength();
	}
}
