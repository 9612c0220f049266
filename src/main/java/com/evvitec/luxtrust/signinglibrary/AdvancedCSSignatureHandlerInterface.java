/*
 * Declares the hash-signing and certificate operations added to the basic handler, with the
 * envelope and hash choices given as enums.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface AdvancedCSSignatureHandlerInterface extends CSSignatureHandlerInterface
{
	public static enum SignatureEnvelope {
		PKCS1,
		PKCS7
	}
	
	/**
	 * Implementations send these constant names as strings through toString(), so renaming a
	 * constant changes what the signer receives.
	 */
	public static enum HashAlgorithm {
		SHA1,
		MD5,
		MD5SHA1,
		SHA256
	}

	public SignatureResult createAuthenticationSignatureHash(String otp, byte[] hash, 
			HashAlgorithm algorithm, SignatureEnvelope envelope);

	public SignatureResult createSignatureHash(String otp, byte[] hash, 
			HashAlgorithm algorithm, SignatureEnvelope envelope);
	
	public X509Certificate getCertificate() throws CertificateException;
}
