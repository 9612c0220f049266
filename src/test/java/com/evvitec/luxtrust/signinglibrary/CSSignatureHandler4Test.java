/*
 * Drives CSSignatureHandler4 and AdvancedCSSignatureHandler4 against one SignerStub, started on
 * the port of the signer URL in the settings resource. Each test builds a fresh handler and
 * follows the order the handlers enforce: initialise, then logIn, then one initialiseSigning
 * before each signing call, which consumes the job. One-time codes are read back from the stub.
 * Signatures are checked with the user's certificate, either by unpacking the CMS message or with
 * a JCA RSA verifier.
 */
package com.evvitec.luxtrust.signinglibrary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.CMS.CMS;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.SignedData;
import com.evvitec.luxtrust.Version;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.HashAlgorithm;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.SignatureEnvelope;
import com.evvitec.luxtrust.signinglibrary.CSSignatureHandlerInterface.AuthenticationType;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;
import com.evvitec.luxtrust.signinglibrary.general.Settings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import signerstub.SignerStub;

/**
 * The Signer 4 handlers, built from the shipped settings, against the stand-in started on the
 * configured port.
 */
class CSSignatureHandler4Test {

	/**
	 * The test expects the stub to accept these credentials for this user; any other password is
	 * refused.
	 */
	private static final String USER = "alice";
	private static final String PASSWORD = "Correct-Horse-7";
	private static final byte[] DATA = "document to sign".getBytes(StandardCharsets.UTF_8);

	private static Settings settings;
	private static SignerStub stub;

	@BeforeAll
	static void start() throws Exception {
		Properties prop = new Properties();
		try (InputStream is = CSSignatureHandler4Test.class.getResourceAsStream("/settings.signer4.properties")) {
			prop.load(is);
		}
		// The second argument selects the generation 4 defaults, as SettingsTest also shows.
		settings = new Settings(prop, true);
		// The stub must listen on the port of the configured signer URL, since that is where the
		// handlers connect.
		stub = new SignerStub(Paths.get("stubs", "signer"), new URL(settings.getSignerURL()).getPort(), 0, 0);
	}

	@AfterAll
	static void stop() throws Exception {
		// Closing the stub frees the port for the other test class, which starts its own stub.
		stub.close();
	}

	/**
	 * Brings a handler to the logged-in state and asserts each step, so a later failure cannot be
	 * blamed on setup.
	 */
	private static <T extends CSSignatureHandler4> T loggedIn(T handler, AuthenticationType type) {
		assertEquals(ResultCodes.OK, handler.initialise().getResultCode());
		assertEquals(ResultCodes.OK, handler.logIn(type, USER, PASSWORD).getResultCode());
		return handler;
	}

	/**
	 * Reads the current SMS code the stub holds under the given key.
	 */
	private static String smsCode() {
		return stub.getSigner4().smsCode("SMS-1001");
	}

	@Test
	void initialisesLogsInWithEachTypeAndOut() {
		CSSignatureHandler4 handler = new CSSignatureHandler4(settings);
		// logIn before initialise is refused, so initialise must come first.
		assertEquals(ResultCodes.ERROR_SIGNER_CONNECTION_NOT_INITIALISED,
				handler.logIn(AuthenticationType.SMS, USER, PASSWORD).getResultCode());
		assertEquals(ResultCodes.OK, handler.initialise().getResultCode());
		for (AuthenticationType type : AuthenticationType.values())
			assertEquals(ResultCodes.OK, handler.logIn(type, USER, PASSWORD).getResultCode(), type.name());
		assertEquals(ResultCodes.OK, handler.logOut().getResultCode());
		// After logOut, initialiseSigning needs a new logIn.
		assertEquals(ResultCodes.ERROR_NOT_LOGGED_IN, handler.initialiseSigning().getResultCode());
		assertEquals(ResultCodes.OK, handler.terminate().getResultCode());
		assertEquals(Version.getFullVersion(), handler.getVersion());
	}

	@Test
	void logInRefusesWrongPasswordEmptyUserAndInitialPassword() {
		CSSignatureHandler4 handler = new CSSignatureHandler4(settings);
		handler.initialise();
		assertEquals(ResultCodes.ERROR_INCORRECT_AUTHENTICATION,
				handler.logIn(AuthenticationType.SMS, USER, "wrong").getResultCode());
		assertEquals(ResultCodes.ERROR_BAD_PARAMETER, handler.logIn(AuthenticationType.SMS, "", PASSWORD).getResultCode());
		assertEquals(ResultCodes.ERROR_BAD_PARAMETER, handler.logIn(null, USER, PASSWORD).getResultCode());
		assertEquals(ResultCodes.ERROR_PASSWORD_MUST_BE_RENEWED,
				handler.logIn(AuthenticationType.SMS, "bob", "Initial-Pass-1").getResultCode());
	}

	@Test
	void signsOncePerInitialiseSigningWithSmsOtp() throws Exception {
		CSSignatureHandler4 handler = loggedIn(new CSSignatureHandler4(settings), AuthenticationType.SMS);
		byte[] cert = handler.userSigningKey.certificateBytes;
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
		// Only one job may be pending, so a second initialiseSigning is refused while the first is
		// open.
		assertEquals(ResultCodes.ERROR_SIGNING_IN_PROGRESS, handler.initialiseSigning().getResultCode());
		SignatureResult result = handler.createSignature(smsCode(), DATA, true);
		assertEquals(ResultCodes.OK, result.getResultCode(), result.getErrorDescription());
		// The signed message must verify with the certificate read after login and must carry
		// DATA.
		assertArrayEquals(DATA, CMS.verifyAndGetContentFromSignedMessage(result.getSignature(), cert));
		// A successful createSignature consumes the job, so another call needs a new
		// initialiseSigning.
		assertEquals(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, handler.createSignature(smsCode(), DATA, true).getResultCode());

		// a wrong OTP uses the job up
		handler.initialiseSigning();
		assertEquals(ResultCodes.ERROR_INCORRECT_AUTHENTICATION,
				handler.createAuthenticationSignature(smsCode() + "0", DATA, true).getResultCode());
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
	}

	@Test
	void signsForAuthenticationWithTotpThroughTheCtk() throws Exception {
		CSSignatureHandler4 handler = loggedIn(new CSSignatureHandler4(settings), AuthenticationType.TOTP);
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
		SignatureResult result = handler.createAuthenticationSignature(stub.getSigner4().currentTotp("OT-3003"), DATA, true);
		assertEquals(ResultCodes.OK, result.getResultCode(), result.getErrorDescription());
		assertArrayEquals(DATA, CMS.verifyAndGetContentFromSignedMessage(result.getSignature(),
				handler.userSigningKey.certificateBytes));
	}

	@Test
	void logOutDropsThePendingJob() {
		CSSignatureHandler4 handler = loggedIn(new CSSignatureHandler4(settings), AuthenticationType.SMS);
		handler.initialiseSigning();
		// A second logIn while a job is pending drops that job, so signing is refused until
		// initialiseSigning is called again.
		assertEquals(ResultCodes.OK, handler.logIn(AuthenticationType.SMS, USER, PASSWORD).getResultCode());
		assertEquals(ResultCodes.ERROR_SIGNING_NOT_INITIALISED, handler.createSignature(smsCode(), DATA, true).getResultCode());
		assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
		assertEquals(ResultCodes.OK, handler.createSignature(smsCode(), DATA, true).getResultCode());
	}

	@Test
	void signsGivenHashesInBothEnvelopes() throws Exception {
		AdvancedCSSignatureHandler4 handler = loggedIn(new AdvancedCSSignatureHandler4(settings), AuthenticationType.VASCO);
		X509Certificate cert = handler.getCertificate();
		// Every algorithm is tried in every envelope. null lets the handler use its default, which
		// is verified below as SHA1.
		HashAlgorithm[] algorithms = { HashAlgorithm.SHA1, HashAlgorithm.SHA256, HashAlgorithm.MD5, HashAlgorithm.MD5SHA1, null };
		boolean authentication = false;
		for (HashAlgorithm algorithm : algorithms) {
			for (SignatureEnvelope envelope : SignatureEnvelope.values()) {
				// The default algorithm is exercised with the PKCS1 envelope only.
				if (algorithm == null && envelope == SignatureEnvelope.PKCS7)
					continue;
				String name = algorithm == null ? "SHA1" : algorithm.name();
				// For MD5SHA1 the 16-octet MD5 digest is followed by the 20-octet SHA-1 digest,
				// giving 36 octets.
				byte[] hash = name.equals("MD5SHA1") ? concat(digest("MD5"), digest("SHA1")) : digest(name);
				handler.initialiseSigning();
				String otp = stub.getSigner4().currentTotp("VT-2002");
				// Alternates between the authentication and signing calls, so both are covered
				// across the combinations.
				authentication = !authentication;
				SignatureResult result = authentication
						? handler.createAuthenticationSignatureHash(otp, hash, algorithm, envelope)
						: handler.createSignatureHash(otp, hash, algorithm, envelope);
				// MD5SHA1 cannot go into PKCS7, so that combination must fail with a bad parameter
				// code and is not verified.
				if (envelope == SignatureEnvelope.PKCS7 && algorithm == HashAlgorithm.MD5SHA1) {
					assertEquals(ResultCodes.ERROR_BAD_PARAMETER, result.getResultCode());
					continue;
				}
				assertEquals(ResultCodes.OK, result.getResultCode(), name + " " + envelope + result.getErrorDescription());
				byte[] value = result.getSignature();
				// A PKCS7 result is a detached SignedData with no encapsulated content. Its first
				// signer's raw signature value is taken out for the same RSA check as PKCS1.
				if (envelope == SignatureEnvelope.PKCS7) {
					ContentInfo ci = new ContentInfo();
					ci.decode(value);
					SignedData sd = (SignedData) ci.content.value;
					assertNull(sd.encapContentInfo.eContent);
					value = sd.signerInfos.get(0).signatureValue.value;
				}
				// For named digests the verifier hashes DATA itself. For MD5SHA1, NONEwithRSA
				// takes the 36-octet concatenation as given.
				Signature verifier = Signature.getInstance(name.equals("MD5SHA1") ? "NONEwithRSA" : name + "withRSA");
				verifier.initVerify(cert);
				verifier.update(name.equals("MD5SHA1") ? hash : DATA);
				assertTrue(verifier.verify(value), name + " " + envelope);
			}
		}
	}

	private static byte[] digest(String algorithm) throws Exception {
		// Turns SHA1 or SHA256 into the JCA names SHA-1 or SHA-256; MD5 contains no SHA and is
		// passed through unchanged.
		return MessageDigest.getInstance(algorithm.replace("SHA", "SHA-")).digest(DATA);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
