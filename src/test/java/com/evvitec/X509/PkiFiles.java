package com.evvitec.X509;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the openssl-made test data under src/test/resources/pki.
 */
public class PkiFiles {

	public static byte[] read(String name) throws IOException {
		try (InputStream in = PkiFiles.class.getResourceAsStream("/pki/" + name)) {
			return in.readAllBytes();
		}
	}

	public static X509Certificate cert(String name) throws Exception {
		X509Certificate c = new X509Certificate();
		c.decode(read(name));
		return c;
	}
}
