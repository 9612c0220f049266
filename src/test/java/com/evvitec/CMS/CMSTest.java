/*
 * Signs, verifies, and encrypts and decrypts CMS structures with the openssl-made test
 * certificates. load fills the shared static fields once before all tests: the signer certificate
 * as raw DER and decoded, the CA certificate, and the signer's private key read through the JDK.
 * Each test builds a structure and then checks it against the JDK or against a second decode.
 */
package com.evvitec.CMS;

import static com.evvitec.X509.PkiFiles.cert;
import static com.evvitec.X509.PkiFiles.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.common.utils.Hex;
import com.evvitec.X509.PkiFiles;
import com.evvitec.X509.X509Certificate;

class CMSTest {

	static final byte[] MESSAGE = "signed content".getBytes(StandardCharsets.US_ASCII);
	static byte[] eeDer;
	static X509Certificate ee;
	static X509Certificate ca;
	static PrivateKey eeKey;

	@BeforeAll
	static void load() throws Exception {
		eeDer = read("ee.der");
		ee = new X509Certificate();
		ee.decode(eeDer);
		ca = cert("ca.der");
		eeKey = PkiFiles.eeKey();
	}

	@Test
	void signedMessageFromKeyAndFromPfxVerifies() throws Exception {
		// The CA certificate is passed as an extra certificate, and verification takes the signer
		// certificate as raw DER.
		byte[] signed = CMS.makeSignedMessage(MESSAGE, eeKey, ee, new X509Certificate[] { ca }, "SHA256withRSA");
		assertArrayEquals(MESSAGE, CMS.verifyAndGetContentFromSignedMessage(signed, eeDer));

		String pfxFile = Paths.get(CMSTest.class.getResource("/pki/ee.p12").toURI()).toString();
		// This overload reads the key and certificates from a PKCS#12 file and password, here with
		// SHA1withRSA.
		byte[] fromPfx = CMS.makeSignedMessage(MESSAGE, pfxFile, "test1234", "SHA1withRSA");
		assertArrayEquals(MESSAGE, CMS.verifyAndGetContentFromSignedMessage(fromPfx, eeDer));

		ContentInfo info = new ContentInfo();
		info.decode(fromPfx);
		SignedData signedData = (SignedData) info.content.value;
		// The file yields the signer certificate plus the CA, so certificates holds two entries.
		assertEquals(2, signedData.certificates.size());

		// ISO-8859-1 maps each byte to exactly one char, so the string index equals the byte
		// offset of the embedded content; flipping its low bit must make verification throw.
		int at = new String(fromPfx, StandardCharsets.ISO_8859_1).indexOf("signed content");
		fromPfx[at] ^= 1;
		assertThrows(ASN1Exception.class, () -> CMS.verifyAndGetContentFromSignedMessage(fromPfx, eeDer));
	}

	@Test
	void signedDataForIdDataHasNoSignedAttributesAndTypedCertificates() throws Exception {
		SignedData signedData = new SignedData();
		// With content type id-data the signer info gets no signed attributes and version 1.
		signedData.Sign(eeKey, ee, "SHA256withRSA", new ObjectIdentifier("1.2.840.113549.1.7.1"), MESSAGE);
		assertNull(signedData.signerInfos.get(0).signedAttrs);
		assertEquals(1, signedData.signerInfos.get(0).version.getInteger());
		SignerInfo signerInfo = signedData.signerInfos.get(0);
		assertTrue(signerInfo.verify(ee.getPublicKey(), new ObjectIdentifier(OIDs.pkcs7_data), MESSAGE));
		// A genuine MD5 signature by the same key over the same message must still not verify
		// against the recorded SHA256withRSA.
		signerInfo.signatureValue.value = PkiFiles.md5Signature(MESSAGE);
		assertFalse(signerInfo.verify(ee.getPublicKey(), new ObjectIdentifier(OIDs.pkcs7_data), MESSAGE));
		signedData.addCertificates(new X509Certificate[] { ca });
		// addCertificates appends after the signer certificate that Sign already placed, and holds
		// the same objects, not copies.
		assertSame(ee, signedData.certificates.get(0).certificate);
		assertSame(ca, signedData.certificates.get(1).certificate);
	}

	@Test
	void signerIdentifierBySubjectKeyIdentifier() throws Exception {
		// 80 04 is context [0] primitive, the subjectKeyIdentifier alternative, carrying four
		// key-ID bytes.
		byte[] enc = Hex.decode("800401020304");
		SignerIdentifier sid = new SignerIdentifier();
		sid.decode(enc);
		assertArrayEquals(Hex.decode("01020304"), sid.subjectKeyIdentifier.value);
		assertArrayEquals(enc, sid.encode());

		SignerInfo signerInfo = new SignerInfo();
		signerInfo.sid = sid;
		signerInfo.sign(eeKey, "SHA256withRSA", new ObjectIdentifier(OIDs.id_smime_ct_tstinfo), MESSAGE);
		// A signer named by key identifier gives version 3, against 1 from the certificate-based
		// Sign above.
		assertEquals(3, signerInfo.version.getInteger());
	}

	@Test
	void envelopedDataForCertificateAndEncryptedData() throws Exception {
		EnvelopedData enveloped = new EnvelopedData();
		// Encrypting to the key in ee and decrypting a separately decoded copy with eeKey makes
		// the round trip pass through DER.
		enveloped.encrypt(ee, "DES", "DES/CBC/PKCS5Padding", "RSA/ECB/PKCS1Padding", MESSAGE);
		EnvelopedData decoded = new EnvelopedData();
		decoded.decode(enveloped.encode());
		assertArrayEquals(MESSAGE, decoded.decrypt(eeKey));

		byte[] key = Hex.decode("0123456789abcdef");
		EncryptedData encrypted = new EncryptedData();
		encrypted.encrypt(key, "DES", null, MESSAGE);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		// The JDK's plain DES transformation decrypts encryptedContent under the same key, so the
		// content is held as bare ciphertext.
		assertArrayEquals(MESSAGE, cipher.doFinal(encrypted.encryptedContentInfo.encryptedContent.value));
	}
}
