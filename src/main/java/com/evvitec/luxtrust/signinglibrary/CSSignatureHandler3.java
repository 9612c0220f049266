/*
 * Drives a remote signing session in a fixed order. initialise connects to the server, logIn
 * selects the user's single active signing key pair, initialiseSigning opens one signing job, and
 * a create call signs and consumes that job; logOut clears the session. The fields hold the
 * session state: signer is non-null only after a successful initialise, userName only after a
 * successful logIn, and hasJob is true only from initialiseSigning until the next create call or
 * logOut. Every failure sets last_error and returns a result code instead of throwing.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.luxtrust.Version;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.HashAlgorithm;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.SignatureEnvelope;
import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.luxtrust.signinglibrary.general.Settings;
import com.evvitec.ss.customer.CustCommException;
import com.evvitec.ss.customer.ProtectionException;
import com.evvitec.ss.customer.ServerErrorException;
import com.evvitec.ss.customer.SignerCommandLayer;
import com.evvitec.ss.customer.SignerException;
import com.evvitec.ss.customer.SignerKeyPair;
import com.evvitec.ss.customer.SignerPkcs1Signature;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The handler for the Signer 3 server, on the customer protocol of SignerCommandLayer. It gives
 * the same results as CSSignatureHandler4 for the same calls; the one-time password travels with
 * the sign command.
 */
public class CSSignatureHandler3 implements CSSignatureHandlerInterface {
	protected Settings settings;

	/**
	 * Stays null until initialise succeeds, and every other call checks it first.
	 */
	protected SignerCommandLayer signer = null;

	// User credentials
	protected transient String userName;

	/**
	 * Set together with userName only after logIn succeeds, then sent with each later server call
	 * (ping, sign, logOff).
	 */
	protected transient String userPassword;

	/**
	 * The pair chosen by logIn, used for every signature and for the PKCS7 certificate.
	 */
	protected SignerKeyPair key_pair = null;

	// Pending signing job
	protected boolean hasJob = false;

	protected String last_error = "";

	public CSSignatureHandler3(Settings _settings) {
		settings = _settings;
	}

	public String getVersion() {
		return Version.getFullVersion();
	}

	public Result initialise() {
		try {
			// signer is assigned only after the anonymous ping succeeds, so a failure leaves it
			// unset.
			SignerCommandLayer scl = SignerCommandLayer.getInstance();
			scl.setServer(settings.getSignerURL());
			scl.pingAnonymous();
			signer = scl;
		} catch (IOException | CustCommException | ProtectionException e) {
			last_error = "Failed to communicate with server: " + e.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}
		return new Result(ResultCodes.OK, "URL: " + settings.getSignerURL());
	}

	public Result terminate() {
		return new Result(ResultCodes.OK);
	}

	public Result logIn(AuthenticationType _authType, String userName, String userPassword) {
		if (signer == null) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		// Any earlier session ends before the new arguments are checked, so a login that then
		// fails leaves no user logged in.
		if (this.userName != null) {
			logOut();
		}
		if (userName == null || userName.length() == 0) {
			last_error = "Username is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, last_error);
		}
		if (userPassword == null || userPassword.length() == 0) {
			last_error = "Password is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, last_error);
		}
		if (_authType != AuthenticationType.SMS && _authType != AuthenticationType.VASCO
				&& _authType != AuthenticationType.TOTP) {
			last_error = "Unknown authentication type: " + _authType;
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, last_error);
		}
		try {
			signer.setUser(userName);
			signer.initiateProtocol();

			// Exactly one key pair that can sign and has not expired
			SignerKeyPair found = null;
			SignerKeyPair[] pairs = signer.getKeyPairs(userPassword);
			for (int i = 0; pairs != null && i < pairs.length; i++) {
				// Expired pairs and pairs that cannot sign are skipped, and a second usable pair
				// aborts the login. Example: [expired, A, B] with A and B usable fails at B, while
				// [expired, A] selects A.
				if (pairs[i].isExpired() || !pairs[i].canSign()) {
					continue;
				}
				if (found != null) {
					last_error = "Unable to find unique active key-pair.";
					return new Result(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, last_error);
				}
				found = pairs[i];
			}
			if (found == null) {
				last_error = "Unable to find any active key-pair.";
				return new Result(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, last_error);
			}
			// The server is asked for the chosen pair's certificate; createSignatureInternal later
			// reads it through key_pair.getCertificate().
			signer.getCertificate(found, userPassword);
			key_pair = found;
		} catch (ServerErrorException e) {
			last_error = "Authentication failed: " + e.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		} catch (IOException | CustCommException | ProtectionException e) {
			last_error = "Failed to communicate with server: " + e.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}

		// Credentials are stored only here, so every failure above leaves the handler logged out.
		this.userName = userName;
		this.userPassword = userPassword;
		return new Result(ResultCodes.OK, "");
	}

	public Result logOut() {
		if (signer == null) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (userName == null) {
			last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, "Not logged on");
		}
		try {
			// Errors from logOff are ignored, so the local session is cleared even when the server
			// call fails.
			signer.logOff(userPassword);
		} catch (Exception e) {
		}
		userName = null;
		userPassword = null;
		key_pair = null;
		hasJob = false;
		return new Result(ResultCodes.OK, "");
	}

	public Result initialiseSigning() {
		if (signer == null) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (userName == null) {
			last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, last_error);
		}
		if (hasJob) {
			last_error = "Signing already in progress.";
			return new Result(ResultCodes.ERROR_SIGNING_IN_PROGRESS, last_error);
		}
		try {
			// The ping with the password checks the session before a job is opened; hasJob is set
			// only when it succeeds.
			signer.ping(userPassword);
		} catch (ServerErrorException e) {
			last_error = "Authentication failed: " + e.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		} catch (IOException | CustCommException | ProtectionException e) {
			last_error = "Failed to communicate with server: " + e.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}
		hasJob = true;
		return new Result(ResultCodes.OK, "");
	}

	/**
	 * As CSSignatureHandler4.createSignatureInternal; isAuthentication tells the authentication
	 * signature from the signature, which both use the one signing key pair.
	 */
	protected SignatureResult createSignatureInternal(String otp, byte[] data, boolean alreadyHashed,
			boolean isAuthentication, boolean attachContent, String hashAlgorithm, String envelope) {
		// valueOf throws IllegalArgumentException for a name outside the enum, and this happens
		// before any state check.
		SignatureEnvelope env = SignatureEnvelope.valueOf(envelope);
		HashAlgorithm alg = HashAlgorithm.valueOf(hashAlgorithm);
		byte[] prefix;
		String hashAlgoType;
		if (alg == HashAlgorithm.SHA1) {
			prefix = CSSignatureHandler.OID_SHA1;
			hashAlgoType = "SHA1/RSA";
		} else if (alg == HashAlgorithm.SHA256) {
			prefix = CSSignatureHandler.OID_SHA256;
			hashAlgoType = "SHA256/RSA";
		} else if (alg == HashAlgorithm.MD5) {
			prefix = CSSignatureHandler.OID_MD5;
			hashAlgoType = "MD5/RSA";
		} else {
			// Any other algorithm gets an empty prefix, so digestInfo is the bare hash, and an
			// empty type string for the envelope.
			prefix = new byte[0];
			hashAlgoType = "";
		}

		if (signer == null) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (userName == null) {
			last_error = "User not logged in.";
			return new SignatureResult(ResultCodes.ERROR_NOT_LOGGED_IN, last_error);
		}
		if (!hasJob) {
			last_error = "Signing has not been initialised";
			return new SignatureResult(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, last_error);
		}
		// The job is cleared before any server work, so even a failed attempt needs a new
		// initialiseSigning.
		hasJob = false; // We can only try it once.

		try {
			// Data that is not pre-hashed is digested with SHA-1; both public entry points pass
			// SHA1, so prefix and digest agree for them.
			byte[] hash = alreadyHashed ? data : MessageDigest.getInstance("SHA-1").digest(data);
			byte[] digestInfo = new byte[prefix.length + hash.length];
			System.arraycopy(prefix, 0, digestInfo, 0, prefix.length);
			System.arraycopy(hash, 0, digestInfo, prefix.length, hash.length);

			SignerPkcs1Signature sig = new SignerPkcs1Signature(key_pair, digestInfo, otp);
			signer.sign(sig, userPassword);

			// PKCS1 returns the raw signature value; any other envelope wraps it with the
			// certificate into PKCS7 and embeds the data only when attachContent is true.
			if (env == SignatureEnvelope.PKCS1) {
				return new SignatureResult(ResultCodes.OK, sig.getSignature());
			}
			return new SignatureResult(ResultCodes.OK, CSSignatureHandler4.makePkcs7(key_pair.getCertificate(),
					hashAlgoType, sig.getSignature(), attachContent ? data : null));
		} catch (ServerErrorException e) {
			last_error = "Authentication failed: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		} catch (IOException | CustCommException | ProtectionException e) {
			last_error = "Failed to communicate with server: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (SignerException | GeneralSecurityException e) {
			last_error = "Creating signature failed: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, last_error);
		} catch (ASN1Exception e) {
			last_error = "Could not create PKCS7 envelope: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CREATING_PKCS7_SIGNATURE, last_error);
		}
	}

	// PKCS7 / SHA1, data not pre-hashed
	public SignatureResult createAuthenticationSignature(String otp, byte[] data, boolean attachContent) {
		return createSignatureInternal(otp, data, false, true, attachContent, HashAlgorithm.SHA1.toString(), SignatureEnvelope.PKCS7.toString());
	}

	// PKCS7 / SHA1, data not pre-hashed
	public SignatureResult createSignature(String otp, byte[] data, boolean attachContent) {
		return createSignatureInternal(otp, data, false, false, attachContent, HashAlgorithm.SHA1.toString(), SignatureEnvelope.PKCS7.toString());
	}
}
