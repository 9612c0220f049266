package com.evvitec.ecc;

/**
 * Common base of the gf2 and gfp field types. ECPrivateKey sizes the encoded scalar from
 * getFieldSize.
 */
public abstract class Field {

	public abstract int getFieldSize();

}
