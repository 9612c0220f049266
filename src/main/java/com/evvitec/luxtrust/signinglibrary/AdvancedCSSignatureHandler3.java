/*
 * Implements hash signing and certificate lookup for the older signer generation on top of
 * CSSignatureHandler3. Both signing methods check their arguments with the same rules, fill in
 * SHA1 for a PKCS#1 request that has no algorithm, and pass the algorithm and envelope names as
 * strings to the inherited createSignatureInternal. The certificate is parsed from the key pair
 * held by the superclass, so it is only available once that field has been set.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.luxtrust.signinglibrary.general.Settings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AdvancedCSSignatureHandler3 extends CSSignatureHandler3 implements AdvancedCSSignatureHandlerInterface
{
	public AdvancedCSSignatureHandler3(Settings settings)
	{
		super(settings);
	}

	/**
	 * Returns the first broken rule as an error result, or null when all pass. Order matters: with
	 * envelope and algorithm both null, the PKCS#7 check is skipped and the envelope check reports
	 * the problem; PKCS#7 with MD5SHA1 passes every earlier check and is rejected only by the last
	 * one.
	 */
	private SignatureResult validateParameters(String otp, byte[] data, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		if (otp == null || otp.length() == 0)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "OTP must not be NULL or have length zero.");

		if (data == null)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Hash to be signed must not be NULL.");

		if (algorithm == null && envelope == SignatureEnvelope.PKCS7)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Hash algorithm parameter must not be NULL for envelope type PKCS#7.");

		if (algorithm != null && algorithm != HashAlgorithm.MD5 && algorithm != HashAlgorithm.SHA1 &&
				algorithm != HashAlgorithm.SHA256 && algorithm != HashAlgorithm.MD5SHA1)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Unsupported hash algorithm '" + algorithm + "' specified.");

		if (envelope == null)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Envelope parameter must not be NULL.");
		
		if (envelope != null && envelope != SignatureEnvelope.PKCS1 && envelope != SignatureEnvelope.PKCS7)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Unsupported envelope type '" + envelope + "' specified.");
		
		if (envelope == SignatureEnvelope.PKCS7 && algorithm == HashAlgorithm.MD5SHA1)
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, 
					"Unsupported combination of envelope type '" + envelope + "' and hash algorithm '" + algorithm + "' specified.");

		
		return null;
	}

	@Override
	public SignatureResult createAuthenticationSignatureHash(String otp, byte[] data, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		SignatureResult result = null;

		if ((result = validateParameters(otp, data, algorithm, envelope)) != null)
			return result;
		
		// Default to SHA1 when no hash algorithm is given for a PKCS#1 envelope
		if (algorithm == null && envelope != SignatureEnvelope.PKCS7)
			algorithm = HashAlgorithm.SHA1;

		// A null algorithm can reach here only with PKCS#1, where it was just replaced, so
		// toString() never runs on null; (null, PKCS1) sends "SHA1" and "PKCS1". This call differs
		// from createSignatureHash only in its second flag.
		return createSignatureInternal(otp, data, true, true, false, 
				algorithm.toString(), envelope.toString());
	}

	@Override
	public SignatureResult createSignatureHash(String otp, byte[] data, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		SignatureResult result = null;

		if ((result = validateParameters(otp, data, algorithm, envelope)) != null)
			return result;
		
		// Default to SHA1 when no hash algorithm is given for a PKCS#1 envelope
		if (algorithm == null && envelope != SignatureEnvelope.PKCS7)
			algorithm = HashAlgorithm.SHA1;

		return createSignatureInternal(otp, data, true, false, false, 
				algorithm.toString(), envelope.toString());
	}

	@Override
	public X509Certificate getCertificate() throws CertificateException 
	{
		byte[] certBytes;
		
		CertificateFactory certFact = CertificateFactory.getInstance("X.509");
		
		InputStream is;
		
		// Returns null when no key pair is held; otherwise generateCertificate throws
		// CertificateException if the stored bytes are not a valid X.509 certificate.
		if (key_pair != null)
		{
			certBytes = key_pair.getCertificate();
			is = new ByteArrayInputStream(certBytes);
			X509Certificate signerCert = (X509Certificate)certFact.generateCertificate(is);
			return signerCert;
		}
		else
			return null;
	}
}
