/*
 * Reads the openssl-made PKCS#12 file and compares the key and certificates with what the JDK
 * KeyStore loads. It then builds a PFX from scratch, with encrypted bags and a MAC, that both the
 * JDK and this code must read back. open shows the required order: decode the DER, then decrypt
 * with the password before asking for keys or certificates.
 */
package com.evvitec.PKCS12;

import static com.evvitec.X509.PkiFiles.cert;
import static com.evvitec.X509.PkiFiles.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.CMS.Content;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.DigestInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.X509.X509Certificate;

class PFXTest {

	static PFX open(byte[] pfxBytes, String password) throws Exception {
		PFX pfx = new PFX();
		pfx.decode(new ByteArrayInputStream(pfxBytes));
		pfx.decrypt(password);
		return pfx;
	}

	@Test
	void readOpensslPfx() throws Exception {
		PFX pfx = open(read("ee.p12"), "test1234");
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(read("ee.p12")), "test1234".toCharArray());

		// The decrypted key must equal the key from the JDK, found under the alias signer.
		assertEquals(store.getKey("signer", "test1234".toCharArray()), pfx.getPrivateKey());
		assertArrayEquals(read("ee.der"), pfx.getKeyCert().encode());
		assertEquals(1, pfx.getOtherCertificates().length);
		assertArrayEquals(read("ca.der"), pfx.getOtherCertificates()[0].encode());
		// A wrong password surfaces as ASN1Exception from open.
		assertThrows(ASN1Exception.class, () -> open(read("ee.p12"), "wrong"));
	}

	@Test
	void buildContentsAndReadThemBack() throws Exception {
		PrivateKey key = open(read("ee.p12"), "test1234").getPrivateKey();
		X509Certificate ee = cert("ee.der");
		X509Certificate ca = cert("ca.der");
		SecureRandom random = new SecureRandom();
		// Bag encryption here takes the password as UTF-16BE bytes with a trailing zero character,
		// while mac below takes the plain String pw.
		byte[] password = "pw\0".getBytes(StandardCharsets.UTF_16BE);

		AuthenticatedSafe safe = new AuthenticatedSafe();
		// Each add encrypts one item with its own cipher name and 100 iterations; the certificate
		// of the CA uses RC2, the others DESede.
		safe.add(ca, password, "RC2", 100, random);
		safe.add(ee, password, "DESede", 100, random);
		safe.add(PrivateKeyInfo.makeFromPrivateKey(key), password, "DESede", 100, random);
		byte[] octets = safe.encode();
		MacData macData = new MacData();
		macData.mac = new DigestInfo();
		// The MAC covers exactly the encoded safe octets, which the PFX then wraps unchanged as
		// id-data content.
		macData.mac(octets, "pw", random, 100);

		PFX pfx = new PFX();
		pfx.version = new ASN1Integer(3);
		pfx.authSafe = new ContentInfo();
		pfx.authSafe.contentType = new ObjectIdentifier(OIDs.pkcs7_data);
		pfx.authSafe.content = new Content(new OctetString(octets));
		pfx.macData = macData;

		// The JDK load must accept the MAC and the structure before this code reads the same bytes
		// back.
		KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(pfx.encode()), "pw".toCharArray());
		PFX read = open(pfx.encode(), "pw");
		assertEquals(key, read.getPrivateKey());
		assertArrayEquals(ee.encode(), read.getKeyCert().encode());
		assertArrayEquals(ca.encode(), read.getOtherCertificates()[0].encode());
	}
}
