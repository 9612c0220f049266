/*
 * Overwrites the inherited digest name with md4 after the superclass constructor runs, and
 * inherits all signing from it.
 */
package com.evvitec.security.provider;

/**
 * SignatureRSA with PKCS1v1 padding and MD4 digest in preparation for the signature.
 */
public class SignaturePKCS1v1MD4 extends SignaturePKCS1v1 {
	public SignaturePKCS1v1MD4() {
		super();
		_digest = "md4";
	} //end default constructor
} //end SignaturePKCS1v1MD4
