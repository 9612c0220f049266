/*
 * Implements java.security.PublicKey around a curve point W. It is built either from a point
 * directly or from a SubjectPublicKeyInfo, given as an object or as encoded bytes; in that case
 * Point.decode rebuilds the curve from the embedded ECParameters. getEncoded goes the other way
 * and returns null if encoding fails.
 */
package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ecc.ASN1.ECParameters;
import com.evvitec.ecc.ASN1.SubjectPublicKeyInfo;

import java.security.PublicKey;

public class ECPublicKey implements PublicKey {

	Point W;
	
	public ECPublicKey( Point Q ) {
		W = Q;
	}
	
	/**
	 * Assumes the algorithm parameters hold an ECParameters value; any other parameter type fails
	 * the cast.
	 */
	private void init( SubjectPublicKeyInfo subjectPublicKeyInfo ) throws ASN1Exception {
		W = Point.decode(subjectPublicKeyInfo.subjectPublicKey.getAsByteString(), 
				(ECParameters) subjectPublicKeyInfo.algorithm.parameters.value);
	}
	
	public ECPublicKey( SubjectPublicKeyInfo subjectPublicKeyInfo ) throws ASN1Exception {
		init(subjectPublicKeyInfo);
	}
	
	public ECPublicKey( byte[] subjectPublicKeyInfoEncoding ) throws ASN1Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
		spki.decode(subjectPublicKeyInfoEncoding);
		init(spki);
	}
	
	public byte[] getEncoded() {
		try {
			SubjectPublicKeyInfo asn1 =  new SubjectPublicKeyInfo(this);
			return asn1.encode();
		}
		catch ( ASN1Exception e ) {
			return null;
		}		
	}

	public String getAlgorithm() {
		return "EC";
	}

	public String getFormat() {		
		return "X.509";
	}

	public Point getW() {
		return W;
	}

	public boolean verify_ECDSA(byte[] hash, ECDSASignature signature) {
		return ECDSA.verify(this, hash, signature);
	}
	
	public boolean validate() {
		if ( W.isInfinity() )
			return false;
		if ( !W.isOnCurve() )
			return false;
		// A valid key must have the curve's order: multiplying the point by that order has to give
		// the point at infinity.
		Point nQ = W.scalarMultiply(W.getCurve().getOrder());
		if ( !nQ.isInfinity() )
			return false;
		return true;
	}

	public Curve getCurve() {
		return W.getCurve();
	}
}
