/*
 * Overwrites the inherited digest name with md5 after the superclass constructor runs, and
 * inherits all signing from it.
 */
package com.evvitec.security.provider;

/**
 * SignatureRSA with PKCS1v1 padding and MD5 digest in preparation for the signature.
 */
public class SignaturePKCS1v1MD5 extends SignaturePKCS1v1 {
	public SignaturePKCS1v1MD5() {
		super();
		_digest = "md5";
	} //end default constructor
} //SignaturePKCS1v1MD5
