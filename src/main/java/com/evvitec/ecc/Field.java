package com.evvitec.ecc;

/**
 * Common base of the gf2 and gfp field types. getFieldSize is the size in bits.
 */
public abstract class Field {

	public abstract int getFieldSize();

}
