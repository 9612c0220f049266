/*
 * Decodes the test CA's CRL and checks that it re-encodes byte for byte and verifies only under
 * the CA key. It also reads the entry reason, CRL number and issuing distribution point from the
 * extensions. Each extension is found by OID, and its extnValue octets are decoded again into
 * their own type.
 */
package com.evvitec.CRL;

import static com.evvitec.X509.PkiFiles.cert;
import static com.evvitec.X509.PkiFiles.md5Signature;
import static com.evvitec.X509.PkiFiles.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.X509.RevokedCertificate;
import com.evvitec.X509.TBSCertList;
import com.evvitec.X509.X509Certificate;

class CertificateListTest {

	@Test
	void decodeVerifyAndReadExtensions() throws Exception {
		byte[] der = read("ca.crl");
		CertificateList crl = new CertificateList();
		crl.decode(der);
		X509Certificate ca = cert("ca.der");
		X509Certificate ee = cert("ee.der");

		// Byte-identical re-encoding matters because the signature covers the encoded tbsCertList.
		assertArrayEquals(der, crl.encode());
		assertTrue(crl.Verify(ca.getPublicKey()));
		assertFalse(crl.Verify(ee.getPublicKey()));

		TBSCertList tbs = crl.tbsCertList;
		assertEquals("CN=Test CA, O=Test Org, C=LU", tbs.issuer.toString());
		RevokedCertificate revoked = tbs.revokedCertificates.get(0);
		assertEquals(0xabc, revoked.userCertificate.getInteger());
		CRLReason reason = new CRLReason();
		reason.decode(revoked.crlEntryExtensions.find(new ObjectIdentifier("2.5.29.21").value).extnValue.value);
		assertEquals(reason.keyCompromise, reason.getInteger());

		BaseCRLNumber number = new BaseCRLNumber();
		number.decode(tbs.extensions.find(new ObjectIdentifier("2.5.29.20").value).extnValue.value);
		assertTrue(number.getInteger() > 0);

		IssuingDistributionPoint idp = new IssuingDistributionPoint();
		idp.decode(tbs.extensions.find(new ObjectIdentifier("2.5.29.28").value).extnValue.value);
		assertEquals("http://127.0.0.1/ca.crl", idp.distributionPoint.fullName.get(0).uniformResourceIdentifier.value);
		// onlySomeReasons is compared as its raw bit-string octet, 0x40.
		assertArrayEquals(new byte[] { 0x40 }, idp.onlySomeReasons.value);
		assertFalse(idp.onlyContainsUserCerts.value);

		// Naming MD5 with RSA makes Verify throw even over a real MD5 signature by ee; naming
		// SHA-1 with RSA afterwards makes it return false, because the signature no longer
		// matches.
		crl.signatureAlgorithm.algorithm = new ObjectIdentifier(OIDs.md5withRSAEncryption);
		crl.signature.value = md5Signature(crl.tbsCertList.encode());
		assertThrows(ASN1Exception.class, () -> crl.Verify(ee.getPublicKey()));
		crl.signatureAlgorithm.algorithm = new ObjectIdentifier(OIDs.sha1withRSAEncryption);
		assertFalse(crl.Verify(ee.getPublicKey()));
	}
}
