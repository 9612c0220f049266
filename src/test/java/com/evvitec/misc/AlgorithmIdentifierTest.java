/*
 * Checks that AlgorithmIdentifier builds fixed DER encodings from algorithm names and from an
 * initialised Cipher, and that decoding those encodings gives back the name, the parameters and a
 * working hash. Each round trip encodes a factory result and then decodes it into a fresh
 * instance, so both directions are tested at once.
 */
package com.evvitec.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.common.utils.Hex;

class AlgorithmIdentifierTest {

	@Test
	void makeAlgorithmsAndHash() throws Exception {
		// Factory results are encoded and compared byte for byte with fixed encodings.
		assertArrayEquals(Hex.decode("300d06096086480165030402010500"), AlgorithmIdentifier.makeAlgorithm("SHA256").encode());
		assertArrayEquals(Hex.decode("300d06092a864886f70d0101010500"), AlgorithmIdentifier.makeSignatureAlgorithm("SHA256withRSA").encode());
		// makeDigestAlgorithm is given a signature-style name here and must still produce the
		// fixed encoding shown, which differs from the one makeSignatureAlgorithm gives.
		assertArrayEquals(Hex.decode("300906052b0e03021a0500"), AlgorithmIdentifier.makeDigestAlgorithm("SHA1withRSA").encode());

		byte[] message = "abc".getBytes(StandardCharsets.US_ASCII);
		for (String alg : new String[] { "SHA1", "SHA256", "SHA512", "MD5" }) {
			// A fresh instance for each algorithm means every field of the result comes from the
			// decoded bytes alone.
			AlgorithmIdentifier id = new AlgorithmIdentifier();
			id.decode(AlgorithmIdentifier.makeAlgorithm(alg).encode());
			assertEquals(alg, id.toAlgString());
			// The JDK writes SHA names with a hyphen, so "SHA256" becomes "SHA-256" for the
			// reference digest while MD5 passes unchanged; the last argument labels a failure with
			// the algorithm.
			assertArrayEquals(MessageDigest.getInstance(alg.startsWith("SHA") ? "SHA-" + alg.substring(3) : alg).digest(message), id.Hash(message), alg);
		}
		// SHA3 has no mapping, so the factory itself throws and no encode or decode step is
		// reached.
		assertThrows(ASN1Exception.class, () -> AlgorithmIdentifier.makeAlgorithm("SHA3"));
	}

	@Test
	void cipherParametersRoundTrip() throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("DES").generateKey());
		AlgorithmIdentifier id = new AlgorithmIdentifier();
		id.decode(AlgorithmIdentifier.makeAlgorithm(cipher).encode());
		assertEquals("DES/CBC", id.toAlgString());
		// The IV that cipher.init chose must travel inside the encoded parameters, so the decoded
		// IvParameterSpec carries the same bytes.
		assertArrayEquals(cipher.getIV(), ((IvParameterSpec) id.toAlgParams()).getIV());
	}
}
