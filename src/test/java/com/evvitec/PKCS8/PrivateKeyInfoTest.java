/*
 * Converts a JDK RSA private key to the PKCS#8 and PKCS#1 forms and back, and decrypts JDK-made
 * encrypted PKCS#8 under three password-based schemes. One 1024-bit key pair is made once before
 * all tests and shared by them.
 */
package com.evvitec.PKCS8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvitec.PKCS1.RSAPrivateKey;

class PrivateKeyInfoTest {

	static KeyPair keyPair;

	@BeforeAll
	static void makeKey() throws Exception {
		// The SunRsaSign provider yields a CRT private key, whose getEncoded gives the JDK's
		// PKCS#8 DER for comparison.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
	}

	@Test
	void pkcs1AndPkcs8Conversion() throws Exception {
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyPair.getPrivate();
		PrivateKeyInfo info = PrivateKeyInfo.makeFromPrivateKey(key);
		assertArrayEquals(key.getEncoded(), info.encode());
		// The privateKey octets must be exactly the PKCS#1 RSAPrivateKey encoding of the same key.
		assertArrayEquals(RSAPrivateKey.makeFromPrivateKey(key).encode(), info.privateKey.value);

		PrivateKeyInfo decoded = new PrivateKeyInfo();
		decoded.decode(key.getEncoded());
		assertArrayEquals(key.getEncoded(), decoded.getPrivateKey().getEncoded());
		// The public key is derived from the private key info alone and must match the JDK public
		// key.
		assertArrayEquals(keyPair.getPublic().getEncoded(), decoded.getPublicKey().getEncoded());
	}

	@Test
	void encryptedPkcs8WithEachPbeScheme() throws Exception {
		char[] password = "secret".toCharArray();
		for (String alg : new String[] { "PBEWithSHA1AndDESede", "PBEWithSHA1AndRC2_40", "PBEWithMD5AndDES" }) {
			Cipher cipher = Cipher.getInstance(alg);
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password)),
					new PBEParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 100));
			byte[] encoded = new javax.crypto.EncryptedPrivateKeyInfo(cipher.getParameters(),
					cipher.doFinal(keyPair.getPrivate().getEncoded())).getEncoded();

			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo();
			info.decode(encoded);
			// Re-encoding must reproduce the JDK's bytes for every scheme.
			assertArrayEquals(encoded, info.encode(), alg);
			assertEquals(keyPair.getPrivate(), info.getPrivateKey("secret"), alg);
			// Any exception counts for a wrong password, since a bad key may fail at padding or at
			// parsing.
			assertThrows(Exception.class, () -> info.getPrivateKey("wrong"), alg);
		}
	}
}
