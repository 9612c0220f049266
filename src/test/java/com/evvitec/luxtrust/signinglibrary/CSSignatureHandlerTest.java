/*
 * Tests the facades CSSignatureHandler and AdvancedCSSignatureHandler, which ask a version service
 * which server generation to use and delegate to the matching handler held in signatureI. Each
 * test starts a SignerStub that reports the chosen version before the facade is built. The
 * generation 3 test then runs login, data signing, and hash signing in both envelopes. The last
 * test shows every call failing when no version service answers.
 */
package com.evvitec.luxtrust.signinglibrary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.CMS.CMS;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.SignedData;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.HashAlgorithm;
import com.evvitec.luxtrust.signinglibrary.AdvancedCSSignatureHandlerInterface.SignatureEnvelope;
import com.evvitec.luxtrust.signinglibrary.CSSignatureHandlerInterface.AuthenticationType;
import com.evvitec.luxtrust.signinglibrary.common.ResultCodes;
import com.evvitec.luxtrust.signinglibrary.common.SignatureResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

import signerstub.SignerStub;

/**
 * The facade, built from the shipped settings, with the stand-in's version service choosing the
 * server generation.
 */
class CSSignatureHandlerTest {

	private static final byte[] DATA = "document to sign".getBytes(StandardCharsets.UTF_8);

	private static SignerStub start(String version) throws Exception {
		// The facades are built without settings, so the stub listens on its default port, where
		// the test expects them to connect.
		SignerStub stub = new SignerStub(Paths.get("stubs", "signer"), SignerStub.DEFAULT_PORT, 0, 0);
		stub.setVersion(version);
		return stub;
	}

	@Test
	void version4BuildsTheSigner4HandlerOnItsSettings() throws Exception {
		try (SignerStub stub = start("4.0")) {
			CSSignatureHandler handler = new CSSignatureHandler();
			// A version whose first part is 4 makes the facade wrap the generation 4 handler.
			assertTrue(handler.signatureI instanceof CSSignatureHandler4);
			assertEquals(ResultCodes.OK, handler.initialise().getResultCode());
		}
	}

	@Test
	void version3BuildsTheSigner3HandlerWhichLogsInSignsAndGivesItsCertificate() throws Exception {
		try (SignerStub stub = start("3.0")) {
			AdvancedCSSignatureHandler handler = new AdvancedCSSignatureHandler();
			// Version 3.0 fails that test, so the advanced facade wraps
			// AdvancedCSSignatureHandler3.
			assertTrue(handler.signatureI instanceof AdvancedCSSignatureHandler3);
			assertEquals(ResultCodes.OK, handler.initialise().getResultCode());
			assertEquals(ResultCodes.ERROR_INCORRECT_AUTHENTICATION,
					handler.logIn(AuthenticationType.SMS, "carol", "wrong").getResultCode());
			assertEquals(ResultCodes.OK, handler.logIn(AuthenticationType.SMS, "carol", "Carol-Pass-3").getResultCode());
			X509Certificate cert = handler.getCertificate();

			// Signing is refused before initialiseSigning even after a successful login.
			assertEquals(ResultCodes.ERROR_SIGNING_NOT_INITIALISED,
					handler.createSignature(stub.getSigner3().currentOtp(), DATA, true).getResultCode());
			assertEquals(ResultCodes.OK, handler.initialiseSigning().getResultCode());
			SignatureResult result = handler.createSignature(stub.getSigner3().currentOtp(), DATA, true);
			assertEquals(ResultCodes.OK, result.getResultCode(), result.getErrorDescription());
			assertArrayEquals(DATA, CMS.verifyAndGetContentFromSignedMessage(result.getSignature(), cert.getEncoded()));

			// Each signing call consumes the job, so every signature below starts with a new
			// initialiseSigning.
			handler.initialiseSigning();
			result = handler.createSignatureHash(stub.getSigner3().currentOtp(),
					MessageDigest.getInstance("SHA-256").digest(DATA), HashAlgorithm.SHA256, SignatureEnvelope.PKCS1);
			// PKCS1 returns the bare RSA signature, which a SHA256withRSA verifier checks over
			// DATA itself.
			assertTrue(verifies("SHA256withRSA", cert, result.getSignature()));

			handler.initialiseSigning();
			result = handler.createAuthenticationSignatureHash(stub.getSigner3().currentOtp(),
					MessageDigest.getInstance("SHA-1").digest(DATA), HashAlgorithm.SHA1, SignatureEnvelope.PKCS7);
			ContentInfo ci = new ContentInfo();
			ci.decode(result.getSignature());
			SignedData sd = (SignedData) ci.content.value;
			// The PKCS7 result is detached: eContent is absent, and the first SignerInfo's value
			// verifies over DATA.
			assertNull(sd.encapContentInfo.eContent);
			assertTrue(verifies("SHA1withRSA", cert, sd.signerInfos.get(0).signatureValue.value));

			handler.initialiseSigning();
			// A fixed code that is not the current one-time code is refused.
			assertEquals(ResultCodes.ERROR_INCORRECT_AUTHENTICATION,
					handler.createSignature("000000", DATA, true).getResultCode());
			assertEquals(ResultCodes.OK, handler.logOut().getResultCode());
			// After logOut, a new job needs another logIn.
			assertEquals(ResultCodes.ERROR_NOT_LOGGED_IN, handler.initialiseSigning().getResultCode());
		}
	}

	@Test
	void withoutTheVersionServiceEveryCallSaysNotInitialised() throws Exception {
		// No stub runs here, so the version service cannot answer. The handler then reports N/A as
		// its version, refuses every call as not initialised, and returns no certificate.
		AdvancedCSSignatureHandler handler = new AdvancedCSSignatureHandler();
		assertEquals("N/A", handler.getVersion());
		assertEquals(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED, handler.initialise().getResultCode());
		assertEquals(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED,
				handler.logIn(AuthenticationType.SMS, "alice", "Correct-Horse-7").getResultCode());
		assertEquals(ResultCodes.ERROR_LIBRARY_NOT_INITIALISED,
				handler.createSignatureHash("1", new byte[20], HashAlgorithm.SHA1, SignatureEnvelope.PKCS1).getResultCode());
		assertNull(handler.getCertificate());
	}

	private static boolean verifies(String algorithm, X509Certificate cert, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(cert);
		verifier.update(DATA);
		return verifier.verify(signature);
	}
}
