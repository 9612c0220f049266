/*
 * Exercises the EC key and parameter classes end to end. Curves from the binary-field tables and
 * from the explicit P-256 encoding must validate, generated public keys must validate, and a
 * tampered point must not. Curves, keys and signatures must come back equal after encoding and
 * decoding. A private key encoded without domain parameters must be refused, and field
 * descriptions built from raw ASN.1 values must encode like those built from field objects.
 */
package com.evvitec.ecc;

import static org.junit.jupiter.api.Assertions.*;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ecc.ASN1.CharacteristicTwo;
import com.evvitec.ecc.ASN1.ECParameters;
import com.evvitec.ecc.ASN1.FieldID;
import com.evvitec.ecc.ASN1.Pentanomial;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Random;

import org.junit.jupiter.api.Test;

class KeysAndEncodingTest {
	/**
	 * JUnit creates a new test instance per method by default, so every test starts from the same
	 * seed.
	 */
	private final Random rnd = new Random(11);

	@Test
	void generatedKeysAndTabledCurvesValidate() throws Exception {
		for (Curve C : new Curve[] { com.evvitec.ecc.gf2.Curve.K163(), com.evvitec.ecc.gf2.Curve.B233(), Curve.decode(P256.PARAMS) }) {
			assertTrue(C.validate(), C.toString());
			ECPublicKey pub = (ECPublicKey) C.generateKeyPair(rnd).getPublic();
			assertTrue(pub.validate());
			// a point off the curve: G with y replaced by x
			byte[] g = C.getG().toByteArray();
			// The point encoding is one leading format octet followed by x and y of equal length,
			// so len is one coordinate's octet count. Copying x over y keeps the format and length
			// but gives a point the test expects to fail the curve equation.
			int len = (g.length - 1) / 2;
			System.arraycopy(g, 1, g, 1 + len, len);
			assertFalse(new ECPublicKey(Point.decode(g, new ECParameters(C))).validate());
		}
	}

	@Test
	void keysCurvesAndSignaturesSurviveEncoding() throws Exception {
		for (Curve C : new Curve[] { com.evvitec.ecc.gf2.Curve.K163(), Curve.decode(P256.PARAMS) }) {
			assertEquals(C, Curve.decode(new ECParameters(C).encode()));

			KeyPair kp = C.generateKeyPair(rnd);
			ECPublicKey pub = (ECPublicKey) kp.getPublic();
			ECPrivateKey priv = (ECPrivateKey) kp.getPrivate();
			ECPublicKey pub2 = new ECPublicKey(pub.getEncoded());
			assertTrue(pub2.getW().equals(pub.getW()));
			assertEquals(C, pub2.getCurve());

			ECPrivateKey priv2 = new ECPrivateKey(priv.getEncoded());
			assertEquals(priv.getS(), priv2.getS());
			assertEquals(C, priv2.getCurve());
			// the scalar takes the octet length of n
			com.evvitec.ecc.ASN1.ECPrivateKey asn1 = new com.evvitec.ecc.ASN1.ECPrivateKey();
			asn1.decode(priv.getEncoded());
			// For P-256, n has 256 bits, so (256 + 7) / 8 = 32 octets. The scalar is stored at
			// that fixed length whatever its own size.
			assertEquals((C.getOrder().bitLength() + 7) / 8, asn1.privateKey.value.length);

			// [1] holds the point itself, and a key carrying it still decodes
			byte[] withPoint = new com.evvitec.ecc.ASN1.ECPrivateKey(priv, C, pub).encode();
			asn1.decode(withPoint);
			assertArrayEquals(pub.getW().toByteArray(), asn1.publicKey.getAsByteString());
			assertEquals(priv.getS(), new ECPrivateKey(withPoint).getS());
		}
		// r has its top bit set, so an encoding that treats it as a signed integer must add a
		// leading zero octet; decoding must still give back the same positive r and the one-octet
		// s.
		BigInteger r = new BigInteger("ff00000000000000000000000000000000000001", 16);
		ECDSASignature sig = new ECDSASignature(new ECDSASignature(r, BigInteger.TEN).toByteArray());
		assertEquals(r, sig.getR());
		assertEquals(BigInteger.TEN, sig.getS());
	}

	@Test
	void privateKeyWithoutParametersIsRejected() throws Exception {
		Curve C = com.evvitec.ecc.gf2.Curve.K163();
		KeyPair kp = C.generateKeyPair(rnd);
		// This constructor is given no curve, so the encoding carries no parameters and the
		// decoder must throw ASN1Exception rather than build a key with no curve.
		byte[] enc = new com.evvitec.ecc.ASN1.ECPrivateKey((ECPrivateKey) kp.getPrivate(), (ECPublicKey) kp.getPublic()).encode();
		assertThrows(com.evvitec.ASN1.ASN1Exception.class, () -> new ECPrivateKey(enc));
	}

	/**
	 * The (type, value) constructors give the same encoding as the ones built from a field.
	 */
	@Test
	void fieldDescriptionsFromTypeAndValue() throws Exception {
		BigInteger p = BigInteger.valueOf(23);
		assertArrayEquals(new FieldID(new com.evvitec.ecc.gfp.Field(p)).encode(),
			new FieldID(new ObjectIdentifier(OIDs.prime_field), new ASN1Integer(p)).encode());

		// The arguments are the exponents of x^163 + x^7 + x^6 + x^3 + 1.
		com.evvitec.ecc.gf2.Field F = new com.evvitec.ecc.gf2.Field(163, 7, 6, 3, 0);
		// The pentanomial lists the middle exponents in ascending order with 0 included. The
		// degree m is assigned separately so both forms carry it before their encodings are
		// compared.
		CharacteristicTwo c2 = new CharacteristicTwo(new ObjectIdentifier(OIDs.pp_basis), new Pentanomial(new int[] { 0, 3, 6, 7 }));
		c2.m = new ASN1Integer(163);
		assertArrayEquals(new CharacteristicTwo(F).encode(), c2.encode());
	}
}
