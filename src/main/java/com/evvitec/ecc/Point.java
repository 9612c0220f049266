/*
 * Abstract curve point whose arithmetic and encoding are implemented separately for each field
 * family. The static decode picks the gf2 or gfp implementation by comparing the field type
 * identifier in ECParameters. It then builds that family's Curve from the parameters and parses
 * the point bytes against it. Unknown field types throw ASN1Exception.
 */
package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ecc.ASN1.ECParameters;

import java.math.BigInteger;

public abstract class Point {

	public abstract Point scalarMultiply(BigInteger k);
	public abstract boolean isOnCurve();
	public abstract Curve getCurve();
	public abstract boolean equals(Point p2);
	public abstract boolean isInfinity();
	public abstract BigInteger xtoBigInteger();
	public abstract byte[] xToByteArray();
	public abstract BigInteger addXCoordstoBigInteger( Point P2  );

	public static Point scalarMultiply(Point P, BigInteger k) {
		return P.scalarMultiply(k);
	}

	public abstract byte[] toByteArray();
	
	public static Point decode(byte[] W, ECParameters params) throws ASN1Exception {
		// A new ObjectIdentifier is built for each comparison, so the branch relies on equals
		// comparing identifier values rather than references.
		if ( params.fieldID.fieldType.equals(new ObjectIdentifier(OIDs.characteristic_two_field)) ) {
			com.evvitec.ecc.gf2.Curve curve = new com.evvitec.ecc.gf2.Curve(params);
			return new com.evvitec.ecc.gf2.Point(W, curve);
		}
		else
		if ( params.fieldID.fieldType.equals(new ObjectIdentifier(OIDs.prime_field)) ) {
			com.evvitec.ecc.gfp.Curve curve = new com.evvitec.ecc.gfp.Curve(params);
			return new com.evvitec.ecc.gfp.Point(W, curve);
		}
		else
			throw new ASN1Exception("Illegal fieldType");

	}
	

}
