/*
 * Implements hash signing and certificate lookup for the newer signer generation on top of
 * CSSignatureHandler4. The signing methods apply the same argument rules as the older handler,
 * default a PKCS#1 request to SHA1, and pass the algorithm and envelope names as strings to the
 * inherited createSignatureInternal. Certificate lookup opens its own server connection, logs in
 * again with the stored credentials and reads the certificate from the signing key entry found
 * there, so it needs a prior successful logIn.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.luxtrust.signinglibrary.general.Settings;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.sdk.user.SignerUserConnection;
import com.evvitec.signer.sdk.user.SignerUserException;
import com.evvitec.signer.sdk.user.crypto.DecryptFailedException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AdvancedCSSignatureHandler4 extends CSSignatureHandler4 implements AdvancedCSSignatureHandlerInterface
{
	public AdvancedCSSignatureHandler4(Settings settings) 
	{
		super(settings);
	}

	/**
	 * Yields the first broken rule as an error result, or null when all pass. A null envelope with
	 * a null algorithm falls through the PKCS#7 check and is reported by the envelope check
	 * instead.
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
	public SignatureResult createAuthenticationSignatureHash(String otp, byte[] hash, 
			HashAlgorithm algorithm, SignatureEnvelope envelope)
	{
		SignatureResult result = null;

		if ((result = validateParameters(otp, hash, algorithm, envelope)) != null)
			return result;
			
		// Default to SHA1 when no hash algorithm is given for a PKCS#1 envelope
		if (algorithm == null && envelope != SignatureEnvelope.PKCS7)
			algorithm = HashAlgorithm.SHA1;

		// A null algorithm can only reach here with PKCS#1 and was just replaced, so toString()
		// never runs on null; (SHA256, PKCS7) passes "SHA256" and "PKCS7".
		return this.createSignatureInternal(otp, hash, true, false, algorithm.toString(), envelope.toString());
	}

	@Override
	public SignatureResult createSignatureHash(String otp, byte[] hash, 
			HashAlgorithm algorithm, SignatureEnvelope envelope) 
	{
		SignatureResult result = null;

		if ((result = validateParameters(otp, hash, algorithm, envelope)) != null)
			return result;
		
		// Default to SHA1 when no hash algorithm is given for a PKCS#1 envelope
		if (algorithm == null && envelope != SignatureEnvelope.PKCS7)
			algorithm = HashAlgorithm.SHA1;

		return this.createSignatureInternal(otp, hash, true, false, algorithm.toString(), envelope.toString());
	}

	@Override
	public X509Certificate getCertificate() throws CertificateException
	{
		byte[] certBytes = null;
		
		// These two early failures record a message in last_error and return null, whereas every
		// later failure throws CertificateException, so callers must handle both outcomes.
		if (!connection)
		{
			last_error = "Signer connection not initialised.";
			return null;
		}
		
		if (!verifyLogon())
		{
			last_error = "User not logged in.";
			return null;
		}
		
		SignerUserConnection con = null;
		
		try
		{
			// A fresh connection is built on each call from the configured URL and the serverN and
			// serverG values held by the superclass, then authenticated below with the stored user
			// name and password.
			con = new SignerUserConnection(settings.getSignerURL(), serverN, serverG);
		}
		catch (MalformedURLException e)
		{
			throw new CertificateException("Could not establish connection to server.");
		}
		
		Result loginResult = logInAndCheckAuth(con, userName, userPassword);
		
		if (loginResult.getResultCode() != ResultCodes.OK)
		{
			throw new CertificateException("Unable to log in.");
		}
		
		KeyEntry ke = null;

		try
		{
			// Each failure from the key search is rethrown as CertificateException with a fixed
			// message, without keeping the original exception as its cause.
			ke = this.findSigningKeyPair(con);
		}
		catch (InternalException ex)
		{
			throw new CertificateException("Internal exception.");
		}
		catch (IOException e)
		{
			throw new CertificateException("Problem communicating with signer.");
		}
		catch (SignerUserException ex)
		{
			throw new CertificateException("No signing key pair found on server.");
		}
		catch (DecryptFailedException ex)
		{
			throw new CertificateException("Could not decrypt data from signer.");
		}
		
		certBytes = ke.certificateBytes;
			
		CertificateFactory certFact = CertificateFactory.getInstance("X.509");
		
		InputStream is;
		
		is = new ByteArrayInputStream(certBytes);
		// generateCertificate throws CertificateException if the key entry's bytes do not parse as
		// an X.509 certificate.
		X509Certificate signerCert = (X509Certificate)certFact.generateCertificate(is);
		return signerCert;
	}
}
