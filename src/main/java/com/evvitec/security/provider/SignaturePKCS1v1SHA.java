/*
 * Overwrites the inherited digest name with sha after the superclass constructor runs, and
 * inherits all signing from it.
 */
package com.evvitec.security.provider;

/**
 * SignatureRSA with PKCS1v1 padding in preparation for the signature,
 * using SHA digest
 */
public class SignaturePKCS1v1SHA extends SignaturePKCS1v1 {
	public SignaturePKCS1v1SHA() {
		super();
		_digest = "sha";
	} //end default constructor
} //end SignaturePKCS1v1SHA
