/*
 * Tests JNIInterface against a software PKCS #11 token, with the native library loaded once
 * through LibraryUtil from a classpath resource. It covers listing tokens and their flags, signing
 * and authenticating with a PIN, and PIN caching between logIn and logOut. Every test calls
 * initialise first and is skipped rather than failed when the library resource is absent.
 * Signatures are checked with public keys stored beside the library.
 */
package com.evvitec.luxtrust.signinglibrary.general;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives JNIInterface over the stand-in library stubs/smartcard (built with its softhsm2 token by
 * stubs/smartcard/build.sh into /smartcard on the test classpath). The library is loaded once.
 */
class SmartCardTest {

	/**
	 * The PKCS #11 module passed with each PIN-protected call.
	 */
	private static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";
	private static final String CARD = "Stand-in Card";
	private static final String PIN = "1234";
	private static JNIInterface card;

	@BeforeAll
	static void load() throws IOException {
		// Loading only when the resource exists leaves card null otherwise, which card() turns
		// into a skipped test.
		if (SmartCardTest.class.getResource("/smartcard/smartcard.bin") != null)
			card = LibraryUtil.loadLibrary(SmartCardTest.class, "/smartcard/smartcard.bin", "bin");
	}

	@AfterAll
	static void finish() {
		if (card != null)
			card.finish();
	}

	private static JNIInterface card() {
		assumeTrue(card != null, "stand-in not built: run stubs/smartcard/build.sh");
		assertEquals(0, card.initialise());
		return card;
	}

	private static PublicKey publicKey(String name) throws Exception {
		try (InputStream in = SmartCardTest.class.getResourceAsStream("/smartcard/" + name)) {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(in.readAllBytes()));
		}
	}

	/** Undoes a raw PKCS #1 signature (CKM_RSA_PKCS over the data as given). */
	private static byte[] open(String key, byte[] signature) throws Exception {
		// Decrypting with the public key under PKCS1Padding strips the signature padding and
		// returns the signed octets. With no hashing, those octets are the data itself.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, publicKey(key));
		return cipher.doFinal(signature);
	}

	@Test
	void loadLibraryBindsTheStandIn() {
		assertEquals(0, card().initialise());
	}

	@Test
	void unpackLibraryRefusesAWrongSoAndAMissingResource() {
		// A class file fails the check against the so extension, and an absent resource is
		// reported as not found; both throw IOException.
		IOException e = assertThrows(IOException.class,
				() -> LibraryUtil.unpackLibrary(SmartCardTest.class, "SmartCardTest.class", "so"));
		assertTrue(e.getMessage().contains("does not match"));
		e = assertThrows(IOException.class, () -> LibraryUtil.unpackLibrary(SmartCardTest.class, "/missing.bin", "bin"));
		assertTrue(e.getMessage().contains("Did not find"));
	}

	@Test
	void listsTheTokenAndItsFlags() {
		JNIInterface c = card();
		assertTrue(c.createSmartCardList() >= 1);
		assertTrue(Arrays.asList(c.getSmartCardList()).contains(CARD));
		int flags = c.getSmartCardProps(CARD);
		assertTrue(flags > 0);
		// The PIN tests below need the token to require login and to have its user PIN set.
		assertNotEquals(0, flags & JNIInterface.CKF_LOGIN_REQUIRED);
		assertNotEquals(0, flags & JNIInterface.CKF_USER_PIN_INITIALIZED);
		// An unknown label returns the ERROR_NO_TOKEN code in place of flags.
		assertEquals(JNIInterface.ERROR_NO_TOKEN, c.getSmartCardProps("No Such Card"));
	}

	@Test
	void signsAndAuthenticatesWithThePin() throws Exception {
		JNIInterface c = card();
		byte[] data = "data to sign".getBytes(StandardCharsets.US_ASCII);
		// With true the library hashes with SHA-1 first, which getHash exposes, and the signature
		// verifies as SHA1withRSA. The false call below signs the data raw.
		assertEquals(0, c.signSmartCard(data, true, PIN, MODULE));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), c.getHash());
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(publicKey("sign.der"));
		verifier.update(data);
		assertTrue(verifier.verify(c.getSignature()));

		assertEquals(0, c.authenticateSmartCard(data, false, PIN, MODULE));
		assertArrayEquals(data, open("auth.der", c.getSignature()));

		// A wrong PIN gives ERROR_INCORRECT_PIN, and getLastError names the PKCS #11 return code.
		assertEquals(JNIInterface.ERROR_INCORRECT_PIN, c.signSmartCard(data, true, "9999", MODULE));
		assertTrue(c.getLastError().contains("CKR_PIN_INCORRECT"));
	}

	@Test
	void cachedPinLastsUntilLogOut() throws Exception {
		JNIInterface c = card();
		byte[] challenge = "challenge".getBytes(StandardCharsets.US_ASCII);
		// A failed logIn caches no PIN, so the cached-PIN call reports not logged in.
		assertEquals(JNIInterface.ERROR_INCORRECT_PIN, c.logIn("9999", MODULE));
		assertEquals(JNIInterface.ERROR_NOT_LOGGED_IN, c.authenticateSmartCardCachedPin(challenge, false));
		assertEquals(0, c.logIn(PIN, MODULE));
		// A second logIn while logged in is refused.
		assertEquals(JNIInterface.ERROR_LOGGED_IN, c.logIn(PIN, MODULE));
		assertEquals(0, c.authenticateSmartCardCachedPin(challenge, false));
		assertArrayEquals(challenge, open("auth.der", c.getSignature()));

		// logOut clears the cached PIN, so both the cached-PIN call and a second logOut report not
		// logged in.
		assertEquals(0, c.logOut(PIN, true));
		assertEquals(JNIInterface.ERROR_NOT_LOGGED_IN, c.authenticateSmartCardCachedPin(challenge, false));
		assertTrue(c.getLastError().contains("not logged in"));
		assertEquals(JNIInterface.ERROR_NOT_LOGGED_IN, c.logOut(PIN, true));

		// After finish, the library must be initialised again. card() does this at the start of
		// every test, so later tests still run.
		c.finish();
		assertEquals(JNIInterface.ERROR_INITIALIZATION, c.createSmartCardList());
	}
}
