/*
 * Builds OCSP requests that must equal openssl's bytes and survive a decode with a nonce and a
 * requestor name, then reads an openssl-made response. The response carries the basic response as
 * octets inside responseBytes, so those are decoded a second time before its signature and the
 * three certificate statuses are checked.
 */
package com.evvitec.OCSP;

import static com.evvitec.X509.PkiFiles.read;
import static com.evvitec.X509.PkiFiles.cert;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;

import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.IA5String;
import com.evvitec.ASN1.OIDs;
import com.evvitec.X509.GeneralName;
import com.evvitec.X509.X509Certificate;
import com.evvitec.common.utils.Hex;
import com.evvitec.crypto.hash.HashType;

class OCSPTest {

	@Test
	void makeRequestAsOpensslDoesAndReadBackNonceAndRequestor() throws Exception {
		X509Certificate ca = cert("ca.der");
		// The issuer key hash is SHA-1 over the contents of the CA's subjectPublicKey bit string,
		// passed in alongside the end-entity certificate.
		byte[] issuerKeyHash = MessageDigest.getInstance("SHA-1")
				.digest(ca.tbsCertificate.subjectPublicKeyInfo.subjectPublicKey.value);
		OCSPRequest request = new OCSPRequest();
		// With a null nonce the result must match the openssl request byte for byte.
		assertArrayEquals(read("ocsp-req.der"), request.makeOCSPRequest(cert("ee.der"), HashType.SHA, issuerKeyHash, null));

		// The same request object is rebuilt with a two-byte nonce, and requestorName is set on
		// the fields afterwards, so encode must pick up that direct change.
		request.makeOCSPRequest(cert("ee.der"), HashType.SHA, issuerKeyHash, Hex.decode("0102"));
		request.tbsRequest.requestorName = new GeneralName();
		request.tbsRequest.requestorName.dNSName = new IA5String("client.example");
		OCSPRequest decoded = new OCSPRequest();
		decoded.decode(request.encode());
		assertEquals("client.example", decoded.tbsRequest.requestorName.dNSName.value);
		// The nonce extension's extnValue holds the two given bytes as they are.
		assertArrayEquals(Hex.decode("0102"), decoded.tbsRequest.requestExtensions.find(OIDs.RFC2560_ocspNonce).extnValue.value);
	}

	@Test
	void readResponseStatusesAndCheckSignature() throws Exception {
		OCSPResponse response = new OCSPResponse();
		response.decode(read("ocsp-resp.der"));
		assertEquals(OCSPResponseStatus.successful, response.responseStatus.getInteger());
		BasicOCSPResponse basic = new BasicOCSPResponse();
		basic.decode(response.responseBytes.response.value);

		RSAPublicKey caKey = (RSAPublicKey) cert("ca.der").getPublicKey();
		RSAPublicKey eeKey = (RSAPublicKey) cert("ee.der").getPublicKey();
		// checkSignature takes the library's own RSAPublicKey, so the modulus and exponent are
		// copied from the JDK key; only the CA key verifies.
		assertTrue(basic.checkSignature(new com.evvitec.security.RSAPublicKey(caKey.getModulus(), caKey.getPublicExponent())));
		assertFalse(basic.checkSignature(new com.evvitec.security.RSAPublicKey(eeKey.getModulus(), eeKey.getPublicExponent())));

		ResponseData data = basic.tbsResponseData;
		assertEquals("CN=Test CA, O=Test Org, C=LU", data.responderID.byName.toString());
		// The three responses read good, revoked and unknown in that order, and each CertStatus
		// sets only its one alternative.
		CertStatus good = data.responses.get(0).certStatus;
		assertNotNull(good.good);
		assertNull(good.revoked);
		RevokedInfo revoked = data.responses.get(1).certStatus.revoked;
		assertEquals("20261201000000Z", revoked.revocationTime.value);
		assertEquals(1, revoked.revocationReason.getInteger());
		assertNotNull(data.responses.get(2).certStatus.unknown);
		assertEquals(0x999, data.responses.get(2).certID.serialNumber.getInteger());
	}
}
