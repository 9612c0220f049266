/*
 * Adds to PBEParameter a constructor that builds the salt and iteration count from plain values
 * when writing PKCS #12 PBE parameters; decoding is inherited unchanged.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.PKCS5.PBEParameter;

/**
 * pkcs-12PbeParams ::= SEQUENCE { salt OCTET STRING, iterations INTEGER }, the same structure as
 * the PKCS #5 PBEParameter.
 */
public class PKCS12PbeParams extends PBEParameter {

	public PKCS12PbeParams() {
	}

	public PKCS12PbeParams(byte[] salt, int iterations) {
		this.salt = new OctetString(salt);
		this.iterations = new ASN1Integer(iterations);
	}
}
