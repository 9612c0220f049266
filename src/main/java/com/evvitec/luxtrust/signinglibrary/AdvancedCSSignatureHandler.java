/*
 * Extends the base handler with hash signing and certificate retrieval while reusing its startup.
 * The base constructor decides the signer generation and then calls the overridden factory below,
 * so the delegate it creates is an advanced implementation. Every method forwards to that delegate
 * cast to the advanced interface, and reports an uninitialised library when no delegate exists.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class AdvancedCSSignatureHandler extends CSSignatureHandler implements AdvancedCSSignatureHandlerInterface
{

	@Override
	protected void instantiateInterface()
	{
		// Runs from inside the base-class constructor, so it may rely only on useSigner4 and
		// settings, which determineSignerVersion has already filled in.
		if (useSigner4)
			signatureI = new AdvancedCSSignatureHandler4(settings);
		else
			signatureI = new AdvancedCSSignatureHandler3(settings);
	}

	@Override
	public SignatureResult createAuthenticationSignatureHash(String otp, byte[] data, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return ((AdvancedCSSignatureHandlerInterface)signatureI).createAuthenticationSignatureHash(otp, data, algorithm, envelope);
	}

	@Override
	public SignatureResult createSignatureHash(String otp, byte[] data, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		if (signatureI == null)
			return new SignatureResult(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, 
					"Library is not successfully initialised.");

		return ((AdvancedCSSignatureHandlerInterface)signatureI).createSignatureHash(otp, data, algorithm, envelope);
	}

	@Override
	public X509Certificate getCertificate() throws CertificateException 
	{
		// Unlike the signing methods, a missing delegate yields null rather than an error result.
		if (signatureI == null)
			return null;

		return ((AdvancedCSSignatureHandlerInterface)signatureI).getCertificate();
	}

}
