/*
 * Rebuilds an openssl timestamp request field by field until it matches byte for byte, then checks
 * an openssl-made response against that request. Each later call to checkWith changes one input,
 * the certificate, time bound, policy list or nonce, and expects the matching ResponseCheck value.
 */
package com.evvitec.TST;

import static com.evvitec.X509.PkiFiles.cert;
import static com.evvitec.X509.PkiFiles.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.CMS.SignedData;
import com.evvitec.X509.X509Certificate;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.TST.TimeStampResp.ResponseCheck;

class TimeStampTest {

	@Test
	void buildRequestAndCheckResponse() throws Exception {
		byte[] reqDer = read("ts-req.der");
		TimeStampReq opensslReq = new TimeStampReq();
		opensslReq.decode(reqDer);

		TimeStampReq req = new TimeStampReq();
		req.version = new ASN1Integer(1);
		req.messageImprint = new MessageImprint();
		req.messageImprint.hashAlgorithm = AlgorithmIdentifier.makeAlgorithm("SHA256");
		req.messageImprint.hashedMessage = new OctetString(MessageDigest.getInstance("SHA-256")
				.digest("hello time".getBytes(StandardCharsets.US_ASCII)));
		// Copying the nonce from the openssl request makes the only random field equal, so the
		// encodings can match.
		req.nonce = opensslReq.nonce;
		assertArrayEquals(reqDer, req.encode());

		TimeStampResp resp = new TimeStampResp();
		resp.decode(read("ts-resp.der"));
		X509Certificate tsaCert = cert("ee.der");
		X509Certificate ca = cert("ca.der");
		// A bound far ahead of the response time, so only the time case below fails on time.
		GeneralizedTime later = new GeneralizedTime("21000101000000Z");
		ObjectIdentifier[] policies = { new ObjectIdentifier("1.2.3.4.1") };

		assertEquals(ResponseCheck.CHECK_OK, resp.checkWith(req, later, tsaCert, policies));
		// The CA did not sign the token, so its certificate gives an invalid signature.
		assertEquals(ResponseCheck.CHECK_INVALID_SIGNATURE, resp.checkWith(req, later, ca, policies));
		// A bound of 2020 lies before the response time, giving CHECK_TOO_LATE_TIME.
		assertEquals(ResponseCheck.CHECK_TOO_LATE_TIME, resp.checkWith(req, new GeneralizedTime("20200101000000Z"), tsaCert, policies));
		assertEquals(ResponseCheck.CHECK_UNACCEPTED_POLICY, resp.checkWith(req, later, tsaCert, new ObjectIdentifier[] { new ObjectIdentifier("1.2.3.4.2") }));
		// This changes the request itself, so the response's nonce no longer matches.
		req.nonce = new ASN1Integer(5);
		assertEquals(ResponseCheck.CHECK_WRONG_NONCE, resp.checkWith(req, later, tsaCert, policies));

		TSTInfo info = new TSTInfo();
		// TSTInfo sits as octets in the signed data's eContent and must be decoded separately.
		info.decode(((SignedData) resp.timeStampToken.content.value).encapContentInfo.eContent.value);
		// The accuracy sets only millis, at 500; seconds stays null.
		assertNull(info.accuracy.seconds);
		assertEquals(500, info.accuracy.millis.getInteger());
	}
}
