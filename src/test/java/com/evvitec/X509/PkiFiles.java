/*
 * Loads the shared openssl-made PKI files from the class path for the other tests, as raw bytes,
 * decoded certificates or the signer's private key.
 */
package com.evvitec.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Reads the openssl-made test data under src/test/resources/pki.
 */
public class PkiFiles {

	public static byte[] read(String name) throws IOException {
		// getResourceAsStream returns null for a missing resource, so readAllBytes then throws
		// NullPointerException.
		try (InputStream in = PkiFiles.class.getResourceAsStream("/pki/" + name)) {
			return in.readAllBytes();
		}
	}

	public static X509Certificate cert(String name) throws Exception {
		X509Certificate c = new X509Certificate();
		c.decode(read(name));
		return c;
	}

	/** The key of ee.der, from ee.p12 through the JDK. */
	public static PrivateKey eeKey() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(read("ee.p12")), "test1234".toCharArray());
		// The key sits under the alias signer with the same password as the store.
		return (PrivateKey) store.getKey("signer", "test1234".toCharArray());
	}

	/** An MD5 with RSA signature of data by eeKey. */
	public static byte[] md5Signature(byte[] data) throws Exception {
		Signature md5 = Signature.getInstance("MD5withRSA");
		// eeKey reloads the PKCS#12 file on every call.
		md5.initSign(eeKey());
		md5.update(data);
		return md5.sign();
	}
}
