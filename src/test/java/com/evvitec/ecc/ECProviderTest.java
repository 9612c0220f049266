/*
 * Checks that one ECDSA Signature object from ECProvider can be reused. After a single initSign it
 * signs twice, and ECPublicKey.verify_ECDSA accepts both signatures over the SHA-1 digest. After a
 * single initVerify it checks each signature in turn and rejects a different message.
 */
package com.evvitec.ecc;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ECProviderTest {

	/**
	 * One Signature object signs twice and verifies twice without a new init.
	 */
	@Test
	void signsTwiceWithOneObject() throws Exception {
		// A seeded Random makes the key pair the same on every run.
		KeyPair kp = com.evvitec.ecc.gf2.Curve.K163().generateKeyPair(new Random(3));
		Signature s = Signature.getInstance("ECDSA", new ECProvider());
		byte[] msg = "message".getBytes();
		s.initSign(kp.getPrivate());
		s.update(msg);
		byte[] sig1 = s.sign();
		s.update(msg);
		byte[] sig2 = s.sign();
		// verify_ECDSA takes a digest rather than the message, so the SHA-1 hash the test expects
		// the provider to have signed is computed here.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(msg);
		ECPublicKey pub = (ECPublicKey) kp.getPublic();
		assertTrue(pub.verify_ECDSA(hash, new ECDSASignature(sig1)));
		assertTrue(pub.verify_ECDSA(hash, new ECDSASignature(sig2)));

		s.initVerify(kp.getPublic());
		s.update(msg);
		assertTrue(s.verify(sig1));
		s.update(msg);
		assertTrue(s.verify(sig2));
		s.update("other".getBytes());
		assertFalse(s.verify(sig1));
	}
}
