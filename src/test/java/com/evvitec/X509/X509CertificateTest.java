/*
 * Decodes the openssl-made end-entity and CA certificates, checks their fields against the JDK,
 * re-encoding and signatures, round-trips names through LDAP strings, and decodes the standard
 * extensions. extension finds an extension by dotted OID and returns its extnValue octets, which
 * each test then decodes into its own type.
 */
package com.evvitec.X509;

import static com.evvitec.X509.PkiFiles.read;
import static com.evvitec.X509.PkiFiles.cert;
import static com.evvitec.X509.PkiFiles.md5Signature;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.common.utils.Hex;

class X509CertificateTest {

	static byte[] extension(X509Certificate c, String oid) throws Exception {
		// find takes the OID's encoded value bytes and returns null when the extension is absent,
		// so this helper throws NullPointerException then.
		return c.tbsCertificate.extensions.find(new ObjectIdentifier(oid).value).extnValue.value;
	}

	@Test
	void decodeReadReencodeAndVerify() throws Exception {
		byte[] der = read("ee.der");
		X509Certificate ee = cert("ee.der");
		X509Certificate ca = cert("ca.der");
		TBSCertificate tbs = ee.tbsCertificate;

		assertEquals("CN=Test Signer, OU=Unit, O=Test Org, C=LU", tbs.subject.toString());
		assertEquals("CN=Test CA, O=Test Org, C=LU", tbs.issuer.toString());
		assertEquals(4660, tbs.serialNumber.getInteger());
		assertTrue(tbs.validity.notAfter.toString().startsWith("46"));
		RSAPublicKey jdkKey = (RSAPublicKey) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der)).getPublicKey();
		// The modulus is compared with the one the JDK's CertificateFactory parses from the same
		// DER.
		assertEquals(jdkKey.getModulus(), ((RSAPublicKey) ee.getPublicKey()).getModulus());

		// Byte-identical re-encoding is what keeps the signature over tbsCertificate valid.
		assertArrayEquals(der, ee.encode());
		assertTrue(ee.Verify(ca.getPublicKey()));
		// The end-entity certificate is not self-signed, so its own key must not verify it.
		assertFalse(ee.Verify(ee.getPublicKey()));

		// Naming MD5 with RSA makes Verify throw even over a real MD5 signature by ee; switching
		// to SHA-256 with RSA makes the same signature simply fail.
		ee.signatureAlgorithm.algorithm = new ObjectIdentifier(OIDs.md5withRSAEncryption);
		ee.signatureValue.value = md5Signature(ee.tbsCertificate.encode());
		assertThrows(ASN1Exception.class, () -> ee.Verify(ee.getPublicKey()));
		ee.signatureAlgorithm.algorithm = new ObjectIdentifier(OIDs.sha256withRSAEncryption);
		assertFalse(ee.Verify(ee.getPublicKey()));
	}

	@Test
	void nameToAndFromLdapString() throws Exception {
		String ldap = "CN=Test Signer, OU=Unit, O=Test Org, C=LU";
		Name name = Name.fromLdapString(ldap);
		// toString must give back the same order and spacing that fromLdapString was given.
		assertEquals(ldap, name.toString());
		Name decoded = new Name();
		decoded.decode(name.encode());
		assertEquals(ldap, decoded.toString());

		// An escaped comma stays inside the CN value, so there are two RDNs; get(1) is the CN, so
		// the first RDN of the string is held last.
		Name escaped = Name.fromLdapString("CN=Signer\\, Test, O=Test Org");
		assertEquals(2, escaped.size());
		assertEquals("CN=Signer, Test", escaped.get(1).toString());
	}

	@Test
	void findAndDecodeExtensions() throws Exception {
		X509Certificate ee = cert("ee.der");
		X509Certificate ca = cert("ca.der");

		BasicConstraints bc = new BasicConstraints();
		bc.decode(extension(ca, "2.5.29.19"));
		assertTrue(bc.Ca.value);
		bc.decode(extension(ee, "2.5.29.19"));
		assertFalse(bc.Ca.value);

		KeyUsage ku = new KeyUsage();
		ku.decode(extension(ee, "2.5.29.15"));
		// The first key-usage octet is 0xc0, the top two bits set.
		assertEquals(0xc0, ku.value[0] & 0xff);

		SubjectKeyIdentifier caSki = new SubjectKeyIdentifier();
		caSki.decode(extension(ca, "2.5.29.14"));
		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier();
		aki.decode(extension(ee, "2.5.29.35"));
		// The end entity's authority key identifier must equal the CA's subject key identifier.
		assertArrayEquals(caSki.value, aki.keyIdentifier.value);

		SubjectAltName san = new SubjectAltName();
		san.decode(extension(ee, "2.5.29.17"));
		assertEquals("ee@example.com", san.get(0).rfc822Name.value);
		assertEquals("ee.example.com", san.get(1).dNSName.value);

		CRLDistributionPoints dps = new CRLDistributionPoints();
		dps.decode(extension(ee, "2.5.29.31"));
		DistributionPoint dp = dps.get(0);
		assertEquals("http://127.0.0.1/ca.crl", dp.distributionPoint.fullName.get(0).uniformResourceIdentifier.value);
		// reasons is compared as its raw bit-string octet, 0x60.
		assertArrayEquals(Hex.decode("60"), dp.reasons.value);
		assertEquals("http://127.0.0.1/issuer", dp.cRLIssuer.get(0).uniformResourceIdentifier.value);

		CertificatePolicies policies = new CertificatePolicies();
		policies.decode(extension(ee, "2.5.29.32"));
		PolicyInformation policy = policies.get(0);
		assertEquals("1.2.3.4", policy.policyIdentifier.toString());
		// policyQualifiers holds PolicyQualifierInfo items, and each qualifier is a choice whose
		// getValue gives the chosen value; the first is the CPS URI, the second a UserNotice
		// without explicit text.
		PolicyQualifierInfo cps = (PolicyQualifierInfo) policy.policyQualifiers.get(0);
		assertEquals("http://127.0.0.1/cps", cps.qualifier.getValue().toString());
		UserNotice notice = (UserNotice) ((PolicyQualifierInfo) policy.policyQualifiers.get(1)).qualifier.getValue();
		assertEquals("Test Org", notice.noticeRef.organization.toString());
		assertNull(notice.explicitText);

		PolicyMappings mappings = new PolicyMappings();
		mappings.decode(extension(ee, "2.5.29.33"));
		assertEquals("1.2.3.5", mappings.get(0).subjectDomainPolicy.toString());

		// find returns null for an absent extension, here name constraints.
		assertNull(ee.tbsCertificate.extensions.find(new ObjectIdentifier("2.5.29.30").value));
	}
}
