/*
 * Checks that Key_Aggreement_Operation gives both parties the same key of the requested length, on
 * the binary curve K163 and on a prime curve decoded from P256.PARAMS. Adding an info argument
 * must give a different shared key.
 */
package com.evvitec.ecc;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ECDHTest {

	@Test
	void bothSidesDeriveTheSameKey() throws Exception {
		Random rnd = new Random(5);
		for (Curve C : new Curve[] { com.evvitec.ecc.gf2.Curve.K163(), Curve.decode(P256.PARAMS) }) {
			// One seeded Random supplies both key pairs, so runs repeat.
			KeyPair a = C.generateKeyPair(rnd), b = C.generateKeyPair(rnd);
			ECPrivateKey da = (ECPrivateKey) a.getPrivate(), db = (ECPrivateKey) b.getPrivate();
			ECPublicKey qa = (ECPublicKey) a.getPublic(), qb = (ECPublicKey) b.getPublic();
			byte[] k = ECDH.Key_Aggreement_Operation(da, qb, 32);
			assertEquals(32, k.length);
			assertArrayEquals(k, ECDH.Key_Aggreement_Operation(db, qa, 32));
			byte[] info = "info".getBytes();
			byte[] ki = ECDH.Key_Aggreement_Operation(da, qb, 32, info);
			assertArrayEquals(ki, ECDH.Key_Aggreement_Operation(db, qa, 32, info));
			assertFalse(java.util.Arrays.equals(k, ki));
		}
	}
}
