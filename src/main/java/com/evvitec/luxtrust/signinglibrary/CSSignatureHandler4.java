/*
 * Connects to a remote Signer server over SRP-authenticated connections, logs a user in with a
 * one-time-password token, and produces RSA signatures as raw PKCS#1 bytes or wrapped in a PKCS#7
 * SignedData envelope. Calls must come in order: initialise() pings the server and sets the
 * connection flag; logIn() checks the credentials on a short-lived connection, picks a unique
 * signing key and token, and stores them; initialiseSigning() opens a fresh logged-in connection
 * and holds it as the pending job; createSignature() spends that job once and always logs it off.
 * The fields are shared state between these calls, and every failure also writes last_error.
 */
package com.evvitec.luxtrust.signinglibrary;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.CMS.Content;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.EncapsulatedContentInfo;
import com.evvitec.CMS.SignedData;
import com.evvitec.CMS.SignerInfo;
import com.evvitec.CMS.SignerInfos;
import com.evvitec.X509.X509Certificate;
import com.evvitec.luxtrust.Version;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.HashAlgorithm;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.SignatureEnvelope;
import com.evvitec.luxtrust.signinglibrary.common.Result;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.common.utils.Hex;
import com.evvitec.luxtrust.signinglibrary.general.Settings;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.misc.AlgorithmIdentifiers;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.sdk.user.IncrementalSignerSignature;
import com.evvitec.signer.sdk.user.SignatureFactory;
import com.evvitec.signer.sdk.user.SignerSignature;
import com.evvitec.signer.sdk.user.SignerUserConnection;
import com.evvitec.signer.sdk.user.SignerUserException;
import com.evvitec.signer.sdk.user.crypto.ClientSrp;
import com.evvitec.signer.sdk.user.crypto.DecryptFailedException;
import com.evvitec.signer.sdk.user.utils.AuthenticationToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.AccessControlException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class CSSignatureHandler4 implements CSSignatureHandlerInterface {
	/**
	 * Supplies the Signer URL and the hex-encoded SRP values; it is read each time a connection is
	 * built.
	 */
	protected Settings settings;

	/**
	 * Set to true only by ping(), and nothing in this class sets it back; every public operation
	 * checks it first and returns ERROR_SIGNER_CONNECTION_NOT_INITIALISED while it is false.
	 */
	protected boolean connection = false;

	// Signer server settings (SRP)
	protected byte[] serverG;
	/**
	 * Decoded SRP values kept after a successful logIn so initialiseSigning can build its
	 * connection without decoding again; logOut clears them.
	 */
	protected byte[] serverN;

	// User credentials
	protected transient String userName;

	/**
	 * Kept after logIn because each signing job logs in again on its own connection; being
	 * transient, it is left out of Java serialization.
	 */
	protected transient String userPassword;

	// User auth settings
	protected AuthenticationType userAuth;

	/**
	 * The one token whose type matches the chosen authentication type; initialiseSigning passes it
	 * to getChallenge and createSignatureInternal passes it to escalate.
	 */
	protected AuthenticationToken userToken = null;

	/**
	 * Key chosen by findSigningKeyPair during logIn and used for every later sign call.
	 */
	protected KeyEntry userSigningKey = null;

	// Pending signing job
	protected boolean hasJob = false;

	/**
	 * Logged-in connection opened by initialiseSigning; it is non-null exactly while hasJob is
	 * true, and createSignatureInternal takes it and logs it off.
	 */
	protected SignerUserConnection jobConnection = null;

	/**
	 * Overwritten by each failure and never cleared on success, so it may describe an earlier
	 * call.
	 */
	protected String last_error = "";

	/**
	 * Hold the last successful raw and enveloped signatures; only createSignatureInternal writes
	 * them.
	 */
	protected byte[] last_p1signature = new byte[0];
	protected byte[] last_p7signature = new byte[0];

	public CSSignatureHandler4(Settings _settings) {
		settings = _settings;
	}

	public String getVersion() {
		return Version.getFullVersion();
	}

	/**
	 * userName is non-null only between a successful logIn, which assigns it after every check has
	 * passed, and logOut.
	 */
	protected boolean verifyLogon() {
		if (userName == null) {
			return false;
		}
		return true;
	}

	/**
	 * Only LOGGED_IN_AND_READY gives OK. Every other status and every listed exception becomes a
	 * Result with a matching code and last_error set. noop() runs right after logon and before the
	 * status is examined, so a failure it raises goes through the same catches.
	 */
	protected Result logInAndCheckAuth(SignerUserConnection connection, String username, String password) {
		try {
			SignerUserConnection.LoginStatus status = connection.logon(username, password);
			connection.noop();
			switch (status) {
			case LOGGED_IN_AND_READY:
				// This is OK...
				break;
			// An expired password and an initial password both map to the same renewal code.
			case LOGGED_IN_MUST_CHANGE_PASSWORD:
				last_error = "Password must be renewed";
				return new Result(ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED, last_error);
			case LOGGED_IN_WITH_INITIAL_PASSWORD:
				last_error = "Password must be renewed";
				return new Result(ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED, last_error);
			default:
				last_error = "Authentication failed";
				return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
			}
		} catch (UnknownHostException e1) {
			last_error = "Failed to communicate with Signer server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (IOException e1) {
			last_error = "Failed to communicate with Signer server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (SignerUserException e1) {
			// Server error codes are split three ways: renewal or activation needed, suspended or
			// disabled user, and anything else treated as wrong credentials.
			switch (e1.getErrorCode()) {
			case USER_MUST_CHANGE_PASSWORD:
			case USER_MUST_ACTIVATE_ACCOUNT:
				last_error = "Password must be renewed: " + e1.getMessage();
				return new Result(ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED, last_error);
			case USER_SUSPENDED:
			case USER_DISABLED:
				last_error = "Authentication failed: " + e1.getMessage();
				return new Result(ResultCodes.ERROR_USER_SUSPENDED, last_error);
			default:
				last_error = "Authentication failed: " + e1.getMessage();
				return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
			}
		} catch (ClientSrp.SrpException e1) {
			last_error = "Authentication failed: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		} catch (DecryptFailedException e1) {
			last_error = "Authentication failed: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		}
		return new Result(ResultCodes.OK, "");
	}

	/**
	 * Validates the inputs, logs in on a new connection, resolves the signing key and the OTP
	 * token, and only then stores the credentials. Any failure returns before the fields change,
	 * except that a previous session has already been logged out by then.
	 */
	public Result logIn(AuthenticationType _authType, String userName,
			String userPassword) {
		if (!connection) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		// A second logIn first ends the current session, which also drops any pending signing job.
		if (verifyLogon()) {
			logOut();
		}

		if (userName == null || userName.length() == 0) {
			last_error = "Username is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Username is null");
		}
		if (userPassword == null || userPassword.length() == 0) {
			last_error = "Password is null";
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Password is null");
		}
		// The type is checked before any network work, so a bad type never opens a connection.
		if (_authType != AuthenticationType.SMS && _authType != AuthenticationType.VASCO
				&& _authType != AuthenticationType.TOTP) {
			last_error = "Unknown authentication type: " + _authType;
			return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Unknown authentication type: " + _authType);
		}
		byte[] _serverG = Hex.decode(settings.getSRP_g());
		byte[] _serverN = Hex.decode(settings.getSRP_N());

		// Initialise Signer connection
		SignerUserConnection sc = null;
		try {
			sc = new SignerUserConnection(settings.getSignerURL(), _serverN, _serverG);
		} catch (MalformedURLException e1) {
			last_error = "Could not initialise connection to Signer. URL: " + settings.getSignerURL() + "  " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}

		// Try to log-in
		Result rc = logInAndCheckAuth(sc, userName, userPassword);
		// Login failures come back with the code already mapped by logInAndCheckAuth.
		if (rc.getResultCode() != ResultCodes.OK) {
			return rc;
		}

		// Select Authentication object from token list
		try {
			KeyEntry signingKey = null;
			try {
				// A missing or ambiguous policy or key comes back as an InternalException and is
				// turned into a Result carrying its code and text.
				signingKey = findSigningKeyPair(sc);
			} catch (InternalException e) {
				// no certificate found exception
				return new Result(e.getRC(), e.getDescription());
			}
			String tokenType = null;
			if (_authType == AuthenticationType.VASCO) {
				tokenType = "Vasco-OTP-Time";
			} else if (_authType == AuthenticationType.SMS) {
				tokenType = "SMS";
			} else if (_authType == AuthenticationType.TOTP) {
				tokenType = "OATH-TOTP";
			} else {
				return new Result(ResultCodes.ERROR_BAD_PARAMETER, "Invalid Authentication spec");
			}
			// Get all user tokens...
			int foundIndex = -1; // If two tokens with same type, don't know which
									// one to pick, so alert.
			List<AuthenticationToken> tokens = sc.getTokens();
			// The scan records -1 when no token matches, the index when exactly one matches, and
			// -2 once a second match appears; the type match ignores case. Example: token types
			// SMS, TOTP, SMS searched for "SMS" give 0 and then -2.
			for (int i = 0; i < tokens.size(); i++) {
				if (!tokens.get(i).getTokenType().equalsIgnoreCase(tokenType)) {
					continue; // not the right one
				}
				if (foundIndex == -2) {
					foundIndex = -2; // Already more than one found
				} else if (foundIndex == -1) {
					// found one, but we still need to see if there is
					// another appropriate
					foundIndex = i;
				} else {
					// Found two...
					foundIndex = -2;
				}
			}
			// No match and several matches both give ERROR_NO_CERTIFICATE_FOUND, because the token
			// cannot be chosen.
			if (foundIndex < 0) {
				last_error = "Unable to find a unique token.";
				return new Result(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, last_error);
			}
			userToken = tokens.get(foundIndex);
			userSigningKey = signingKey;
		} catch (UnknownHostException e1) {
			last_error = "Failed to communicate with server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (IOException e1) {
			last_error = "Failed to communicate with server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (SignerUserException e1) {
			last_error = "Authentication failed: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		} catch (DecryptFailedException e1) {
			last_error = "Authentication failed: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		}

		// Storing userName here is what makes verifyLogon true, so the session counts as logged in
		// only after the key and the token are both resolved.
		this.userName = userName;
		this.userPassword = userPassword;
		userAuth = _authType;
		this.serverG = _serverG;
		this.serverN = _serverN;

		// Log-off
		sc.logoff();

		// This connection is logged off and not kept; signing opens its own in initialiseSigning.
		return new Result(ResultCodes.OK, "");
	}

	/**
	 * Clears every per-user field, so verifyLogon becomes false and any pending job is dropped;
	 * the connection flag stays set.
	 */
	public Result logOut() {
		if (!connection) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (!verifyLogon()) {
			last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, "Not logged on");
		}
		userName = null;
		userPassword = null;
		userAuth = null;
		serverG = null;
		serverN = null;
		jobConnection = null;
		hasJob = false;
		userToken = null;
		userSigningKey = null;
		return new Result(ResultCodes.OK, "");
	}

	/**
	 * Requires the connection flag, a logged-in user and no pending job, so only one job exists at
	 * a time.
	 */
	public Result initialiseSigning() {
		if (!connection) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (!verifyLogon()) {
			last_error = "User not logged in.";
			return new Result(ResultCodes.ERROR_NOT_LOGGED_IN, last_error);
		}
		if (hasJob) {
			last_error = "Signing already in progress.";
			return new Result(ResultCodes.ERROR_SIGNING_IN_PROGRESS, last_error);
		}

		// Initialise Signer connection
		SignerUserConnection sc = null;
		try {
			sc = new SignerUserConnection(settings.getSignerURL(), serverN, serverG);
			// For TOTP the bundled resource is read into a 1024-byte buffer until it is full or
			// read returns less than 1. Only the bytes actually read are copied out and passed to
			// setCtk. Example: a 300-byte resource gives position 300 and a 300-byte array;
			// anything past 1024 bytes is ignored.
			if (userAuth == AuthenticationType.TOTP) {
				InputStream is = getClass().getResourceAsStream("/authenticator.ctk.bin");
				int position = 0;
				int left = 1024;
				byte[] ctk = new byte[left];
				int numRead;
				while (left > 0) {
					try {
						numRead = is.read(ctk, position, left);
					} catch (IOException e) {
						last_error = "Error reading file /authenticator.ctk.bin: " + e.getMessage();
						return new Result(ResultCodes.ERROR_CONNECTION, last_error);
					}
					if (numRead < 1) {
						break;
					}
					position += numRead;
					left -= numRead;
				}
				final byte[] theCTK = new byte[position];
				System.arraycopy(ctk, 0, theCTK, 0, position);
				sc.setCtk(theCTK);
			}
		} catch (MalformedURLException e1) {
			last_error = "Could not initialise connection to Signer. URL: " + settings.getSignerURL() + "  " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}

		// Try to log-in
		Result rc = logInAndCheckAuth(sc, userName, userPassword);
		// When login fails no job is recorded, so the caller can call this method again.
		if (rc.getResultCode() != ResultCodes.OK) {
			return rc;
		}

		try {
			// Get a challenge (for SMS)
			if (userAuth == AuthenticationType.SMS) {
				// Only SMS asks the server for a challenge here; every type later hands its OTP to
				// escalate.
				sc.getChallenge(userToken);
			}
			// The job is recorded only after the challenge request succeeded, so an exception
			// above leaves hasJob false.
			hasJob = true;
			jobConnection = sc;
		} catch (IOException e1) {
			last_error = "Failed to communicate with server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (SignerUserException e1) {
			last_error = "Authentication failed: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
		}

		return new Result(ResultCodes.OK, "");
	}

	/**
	 * Needs exactly one policy that is both enabled and able to sign, and within it exactly one
	 * key whose optionalExpiredDate is 0. A count of zero or of more than one throws
	 * InternalException with ERROR_NO_CERTIFICATE_FOUND, and the message says which case applied.
	 * Example: two qualifying policies take foundIndex from -1 to the first index and then to -2.
	 */
	protected KeyEntry findSigningKeyPair(SignerUserConnection sc) throws InternalException, IOException,
			DecryptFailedException, SignerUserException {
		// Get the policy list
		List<PolicyEntry> policies = sc.getPolicies();
		// Find a policy which is active and where we can sign
		int foundIndex = -1; // If two policies qualify, don't know which one
							// to pick, so alert.
		for (int i = 0; i < policies.size(); i++) {
			PolicyEntry pe = policies.get(i);
			if (!pe.enabled) {
				continue;
			}
			if (!pe.canSign) {
				continue;
			}
			if (foundIndex == -2) {
				foundIndex = -2; // Already more than one found
			} else if (foundIndex == -1) {
				// found one, but we still need to see if there is another
				// appropriate
				foundIndex = i;
			} else {
				// Found two...
				foundIndex = -2;
			}
		}
		if (foundIndex < 0) {
			last_error = "Unable to find active policy for signing.";
			if (foundIndex == -1) {
				throw new InternalException(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, "Unable to find any active policy for signing.");
			} else {
				throw new InternalException(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, "Unable to find unique active policy for signing.");
			}
		}
		PolicyEntry activePolicy = policies.get(foundIndex);
		// Get the keys, and find a key-pair which has not expired.
		int keyIndex = -1; // if no active keypair found...
		for (int i = 0; i < activePolicy.keys.size(); i++) {
			// A key with any non-zero optionalExpiredDate is skipped; only the value 0 counts as
			// unexpired.
			if (activePolicy.keys.get(i).optionalExpiredDate != 0) {
				continue;
			}
			if (keyIndex == -2) {
				keyIndex = -2; // Already more than one found
			} else if (keyIndex == -1) {
				// found one, but we still need to see if there is another
				// appropriate
				keyIndex = i;
			} else {
				keyIndex = -2;
			}
		}
		if (keyIndex < 0) {
			if (keyIndex == -1) {
				throw new InternalException(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, "Unable to find any active key-pair on policy.");
			} else {
				throw new InternalException(ResultCodes.ERROR_NO_CERTIFICATE_FOUND, "Unable to find unique active key-pair on policy.");
			}
		}
		return activePolicy.keys.get(keyIndex);
	}

	/**
	 * Carries a result code and description out of findSigningKeyPair so that logIn can return
	 * them as a Result.
	 */
	protected class InternalException extends Exception {
		private ResultCodes resultCode;
		private String errorDesc;

		public InternalException(ResultCodes code, String description) {
			resultCode = code;
			errorDesc = description;
		}

		public String getDescription() {
			return errorDesc;
		}

		public ResultCodes getRC() {
			return resultCode;
		}
	}

	/**
	 * hashAlgorithm and _env are enum constant names parsed with valueOf, so a name that matches
	 * no constant throws IllegalArgumentException, which this method does not catch. When
	 * alreadyHashed is true, bytesToSign is taken to be a digest.
	 */
	protected SignatureResult createSignatureInternal(
			String otp, byte[] bytesToSign,
			boolean alreadyHashed, boolean attachContent, String hashAlgorithm,
			String _env) {
		// Parse the envelope type
		SignatureEnvelope env = SignatureEnvelope.valueOf(_env);
		String hashAlgoType = "";
		// The mapped name labels the algorithms in the PKCS#7 envelope; MD5SHA1 maps to an empty
		// name.
		if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.SHA1) {
			hashAlgoType = "SHA1/RSA";
		} else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.SHA256) {
			hashAlgoType = "SHA256/RSA";
		} else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.MD5) {
			hashAlgoType = "MD5/RSA";
		}
		else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.MD5SHA1) {
			hashAlgoType = "";
		}
		else {
			last_error = "Invalid algorithm.";
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, last_error);
		}

		// These state checks run after the algorithm is parsed, so a bad algorithm is reported
		// even when no one is logged in.
		if (!connection) {
			last_error = "Signer connection not initialised.";
			return new SignatureResult(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED, last_error);
		}
		if (!verifyLogon()) {
			last_error = "User not logged in.";
			return new SignatureResult(ResultCodes.ERROR_NOT_LOGGED_IN, last_error);
		}
		if (!hasJob) {
			last_error = "Signing has not been initialised";
			return new SignatureResult(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, last_error);
		}
		// Retrieve data into temporary variable.
		SignerUserConnection sc = jobConnection;
		AuthenticationToken at = userToken;
		KeyEntry key = userSigningKey;

		// The job is spent before any network call, so a wrong OTP cannot be retried on it; the
		// caller must call initialiseSigning again.
		hasJob = false; // We can only try it once.
		jobConnection = null;
		try {
			// Now escalate...
			try {
				// escalate proves the OTP against the stored token; an unknown host is mapped here
				// and other failures fall through to the outer catches.
				sc.escalate(otp, at);
			} catch (UnknownHostException e1) {
				last_error = "Failed to communicate with server: " + e1.getMessage();
				return new SignatureResult(ResultCodes.ERROR_CONNECTION, last_error);
			}

			// Sign the data to be signed
			SignerSignature sig = null;

			if (alreadyHashed) {
				if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.MD5) {
					sig = SignatureFactory.getPkcs1Md5SignatureWithHash(bytesToSign);
				} else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.SHA1) {
					sig = SignatureFactory.getPkcs1Sha1SignatureWithHash(bytesToSign);
				} else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.SHA256) {
					sig = SignatureFactory.getPkcs1Sha256SignatureWithHash(bytesToSign);
				} else if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.MD5SHA1) {
					// For MD5SHA1 the PKCS#1 type-1 block is built here and signed raw: bytes 0x00
					// and 0x01, then 0xFF filler, a 0x00 separator, and the input at the end.
					// Example: a 2048-bit key and a 36-byte input give 256 bytes, with filler at
					// indexes 2 to 218, the zero at 219 and the data at 220 to 255.
					RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
							new X509EncodedKeySpec(key.publicKey));
					// The modulus bit length is rounded up to whole bytes, so 2047 bits becomes
					// 2048, which makes a 256-byte block.
					int keysize = publicKey.getModulus().bitLength();
					// round the modulus length up to whole bytes
					while (keysize % 8 != 0) {
						keysize++;
					}
					byte dataToSign[] = new byte[keysize / 8];
					dataToSign[0] = 0; // padding #1
					dataToSign[1] = 1; // padding #2
					for (int i = 0; i < dataToSign.length - (3 + bytesToSign.length); i++) {
						dataToSign[2 + i] = (byte)0xFF; // padding filler
					}
					dataToSign[2 + (dataToSign.length - (3 + bytesToSign.length))] = 0;
					for (int i = 0; i < bytesToSign.length; i++) {
						dataToSign[2 + (dataToSign.length - (3 + bytesToSign.length))
								+ 1 + i] = bytesToSign[i];
					}
					sig = SignatureFactory.getRawSignature(dataToSign);
				}
			}
			else {
				// Data that is not yet hashed goes into an incremental signature object; update
				// and then complete must both run before sign uses it.
				if (HashAlgorithm.valueOf(hashAlgorithm) == HashAlgorithm.SHA1) {
					sig = SignatureFactory.getPkcs1Sha1Signature();
				} else {
					sig = SignatureFactory.getPkcs1Sha256Signature();
				}
				((IncrementalSignerSignature) sig).update(bytesToSign);
				((IncrementalSignerSignature) sig).complete();
			}

			// sig is still null only when no branch above chose a signature object.
			if (sig == null)
				return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Cannot determine signerSignature");

			// The server signs with the stored key and returns the raw PKCS#1 signature, which
			// both envelope types use.
			byte[] p1signature = sc.sign(key, null, sig);
			// PKCS1 returns the raw bytes. PKCS7 wraps them with the key's certificate and, when
			// attachContent is true, embeds bytesToSign as the content.
			if (env == SignatureEnvelope.PKCS1) {
				// Package the signature
				last_p1signature = p1signature;
				return new SignatureResult(ResultCodes.OK, last_p1signature);
			} else if (env == SignatureEnvelope.PKCS7) {
				// Wrap the signature in a PKCS7 envelope

				last_p7signature = makePkcs7(key.certificateBytes, hashAlgoType, p1signature, attachContent ? bytesToSign : null);
				return new SignatureResult(ResultCodes.OK, last_p7signature);
			}
			return new SignatureResult(ResultCodes.ERROR_BAD_PARAMETER, "Invalid envelope type '" + _env + "'.");
		} catch (MalformedURLException e2) {
			last_error = "Could not initialise connection to Signer. URL: " + settings.getSignerURL() + "  " + e2.getMessage();
			return new SignatureResult(ResultCodes.ERROR_INVALID_URL, last_error);
		} catch (IOException e) {
			last_error = "Failed to communicate with server: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (AccessControlException e) {
			last_error = "Unrecognised internal state: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, last_error);
		} catch (ASN1Exception e) {
			last_error = "Could not create PKCS7 envelope: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CREATING_PKCS7_SIGNATURE, last_error);
		} catch (NoSuchAlgorithmException e) {
			last_error = "Could not create PKCS7 envelope: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_CREATING_PKCS7_SIGNATURE, last_error);
		} catch (SignerUserException e) {
			// A failed OTP is reported as incorrect authentication, but the job is already spent,
			// so retrying still needs initialiseSigning first.
			switch (e.getErrorCode()) {
			case AUTHENTICATION_FAILED_TRY_AGAIN:
				last_error = "Authentication failed: " + e.getMessage();
				return new SignatureResult(ResultCodes.ERROR_INCORRECT_AUTHENTICATION, last_error);
			default:
				last_error = "Creating signature failed: " + e.getMessage();
				return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, last_error);
			}
		} catch (GeneralSecurityException e) {
			last_error = "Creating signature failed: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, last_error);
		} catch (DecryptFailedException e) {
			last_error = "Creating signature failed: " + e.getMessage();
			return new SignatureResult(ResultCodes.ERROR_UNKNOWN_PROBLEM, last_error);
		} finally {
			// Runs on every exit, including the early returns, and logs the job connection off;
			// its errors are swallowed so they cannot replace the result being returned.
			try {
				sc.logoff();
			} catch (Exception e) {
			}
		}
	}

	// Wrap the signature in a PKCS7 envelope; content null gives a detached signature
	static byte[] makePkcs7(byte[] certBytes, String hashAlgoType, byte[] p1signature, byte[] content) throws ASN1Exception {
		// First get the binary version of the Certificate (we have it anyway)
		X509Certificate cert = new X509Certificate();
		// The decoded certificate serves both as the signer identifier and as the certificate
		// embedded in the SignedData.
		cert.decode(certBytes);

		// Now, Start building the ASN.1
		ContentInfo ci = new ContentInfo();
		// The outer ContentInfo is marked as signedData and its content is filled in at the end.
		ci.contentType = new ObjectIdentifier(OIDs.pkcs7_signedData);
		ci.content = new Content();
		// This is the "real" content...
		SignedData sd = new SignedData();
		sd.signerInfos = new SignerInfos();
		SignerInfo si = new SignerInfo();
		si.version = new ASN1Integer(1);
		si.setSignerIdentifier(cert);
		// The same algorithm name sets the SignerInfo algorithms and the single entry in
		// digestAlgorithms.
		si.setAlgorithms(hashAlgoType);
		si.signatureValue = new OctetString();
		si.signatureValue.value = p1signature;
		sd.signerInfos.add(si);
		sd.digestAlgorithms = new AlgorithmIdentifiers();
		AlgorithmIdentifier di = new AlgorithmIdentifier();
		di.setDigestAlgorithm(hashAlgoType);
		sd.digestAlgorithms.add(di);
		sd.addCertificate(cert);
		sd.version = new ASN1Integer(1);

		// Detached unless the content is added below
		sd.encapContentInfo = new EncapsulatedContentInfo();
		// The content type is always data; only a non-null content adds eContent, otherwise the
		// signature stays detached.
		sd.encapContentInfo.eContentType = new ObjectIdentifier(OIDs.pkcs7_data);
		if (content != null) {
			// HERE IS THE CONTENT THAT MAKES IT ATTACHED
			sd.encapContentInfo.eContent = new OctetString(content);
		}
		// The assembled SignedData is placed in the ContentInfo, and the encoded bytes of the
		// whole structure are returned.
		ci.content.value = sd;
		// Complete!
		return ci.encode();
	}

	// PKCS7 / SHA1, data not pre-hashed
	public SignatureResult createAuthenticationSignature(String otp, byte[] bytesToSign, boolean attachContent) {
		// Both public entry points pass the same arguments: SHA1, PKCS7 and undigested input.
		return createSignatureInternal(otp, bytesToSign, false, attachContent, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1.toString(), SignatureEnvelope.PKCS7.toString());
	}
	
	// PKCS7 / SHA1, data not pre-hashed
	public SignatureResult createSignature(String otp, byte[] bytesToSign, boolean attachContent) {
		return createSignatureInternal(otp, bytesToSign, false, attachContent, AdvancedCSSignatureHandlerInterface.HashAlgorithm.SHA1.toString(), SignatureEnvelope.PKCS7.toString());
	}

	/**
	 * Success here is the only way to set the connection flag that every later call needs.
	 */
	@Override
	public Result initialise() {
		// Execute an initial test connection
		return ping();
	}
	
	/**
	 * Returns OK without clearing the connection flag or any session state.
	 */
	@Override
	public Result terminate() {
		return new Result(ResultCodes.OK);
	}

	/**
	 * The local connection variable hides the boolean field, which is why the flag is set through
	 * this.connection.
	 */
	private Result ping() {
		String url = null;
		byte[] serverN = null;
		byte[] serverG = null;
		SignerUserConnection connection = null;

		// Get Signer settings
		url = settings.getSignerURL();
		serverN = Hex.decode(settings.getSRP_N());
		serverG = Hex.decode(settings.getSRP_g());

		// Initialise Signer connection
		try {
			connection = new SignerUserConnection(url, serverN, serverG);
		} catch (MalformedURLException e1) {
			last_error = "Could not initialise connection to Signer. URL: " + settings.getSignerURL() + "  " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}

		// Test the connection to Signer...
		try {
			// connect and ping must both succeed; any failure returns ERROR_CONNECTION and leaves
			// the flag as it was.
			connection.connect();
			connection.ping();
		} catch (IOException e1) {
			last_error = "Failed to communicate with server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		} catch (SignerUserException e1) {
			last_error = "Failed to communicate with server: " + e1.getMessage();
			return new Result(ResultCodes.ERROR_CONNECTION, last_error);
		}
		// This is the only place the flag becomes true; the test connection is not kept.
		this.connection = true;
		return new Result(ResultCodes.OK, "URL: " + settings.getSignerURL());
	}
}
