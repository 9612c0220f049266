/*
 * Signs and verifies hashes with ECDSA: on the binary curves K163 and B233 through the key
 * methods, and on a P-256 curve through the static ECDSA class. The P-256 results are
 * cross-checked with the JDK's SHA256withECDSA in both directions. Out-of-range r and s values
 * must be refused.
 */
package com.evvitec.ecc;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ECDSATest {
	/**
	 * JUnit makes a new instance for each test, so every test starts from the same seed for keys
	 * and signing nonces.
	 */
	private final Random rnd = new Random(7);

	@Test
	void signsAndVerifiesOnBinaryCurves() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest("message".getBytes());
		for (Curve C : new Curve[] { com.evvitec.ecc.gf2.Curve.K163(), com.evvitec.ecc.gf2.Curve.B233() }) {
			KeyPair kp = C.generateKeyPair(rnd);
			ECDSASignature sig = ((ECPrivateKey) kp.getPrivate()).sign_ECDSA(hash, rnd);
			ECPublicKey pub = (ECPublicKey) kp.getPublic();
			assertTrue(pub.verify_ECDSA(hash, sig));
			byte[] other = hash.clone();
			other[0] ^= 1;
			// A hash with one flipped bit must not verify.
			assertFalse(pub.verify_ECDSA(other, sig));
		}
	}

	/**
	 * Signatures cross-checked with the JDK's SHA256withECDSA in both directions.
	 */
	@Test
	void signsAndVerifiesOnPrimeCurveLikeTheJdk() throws Exception {
		Curve C = Curve.decode(P256.PARAMS);
		KeyPair kp = C.generateKeyPair(rnd);
		ECPublicKey pub = (ECPublicKey) kp.getPublic();
		ECPrivateKey priv = (ECPrivateKey) kp.getPrivate();
		byte[] msg = "message".getBytes();
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(msg);
		ECDSASignature sig = ECDSA.sign(priv, hash, rnd);
		assertTrue(ECDSA.verify(pub, hash, sig));
		assertFalse(ECDSA.verify(pub, MessageDigest.getInstance("SHA-256").digest("messagf".getBytes()), sig));

		AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
		ap.init(new ECGenParameterSpec("secp256r1"));
		ECParameterSpec spec = ap.getParameterSpec(ECParameterSpec.class);
		KeyFactory kf = KeyFactory.getInstance("EC");
		// The encoding is read as a prefix byte followed by 32-byte x and y coordinates, which
		// become a JDK ECPoint on secp256r1.
		byte[] w = pub.getW().toByteArray();
		ECPoint W = new ECPoint(new BigInteger(1, Arrays.copyOfRange(w, 1, 33)), new BigInteger(1, Arrays.copyOfRange(w, 33, 65)));
		Signature jdk = Signature.getInstance("SHA256withECDSA");
		jdk.initVerify(kf.generatePublic(new ECPublicKeySpec(W, spec)));
		jdk.update(msg);
		// toByteArray must give the encoding the JDK verifier accepts. In the other direction, the
		// byte-array constructor must parse the JDK's signature.
		assertTrue(jdk.verify(sig.toByteArray()));

		jdk.initSign(kf.generatePrivate(new ECPrivateKeySpec(priv.getS(), spec)));
		jdk.update(msg);
		assertTrue(ECDSA.verify(pub, hash, new ECDSASignature(jdk.sign())));
	}

	@Test
	void rejectsSignatureValuesOutOfRange() throws Exception {
		Curve C = com.evvitec.ecc.gf2.Curve.K163();
		KeyPair kp = C.generateKeyPair(rnd);
		ECPublicKey pub = (ECPublicKey) kp.getPublic();
		byte[] hash = new byte[20];
		BigInteger n = C.getOrder();
		// r = 0 lies outside 1..n−1 and must fail; so must s = n on the next line.
		assertFalse(ECDSA.verify(pub, hash, new ECDSASignature(BigInteger.ZERO, BigInteger.ONE)));
		assertFalse(ECDSA.verify(pub, hash, new ECDSASignature(BigInteger.ONE, n)));
	}
}
