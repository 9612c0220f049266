/*
 * Exercises single ASN.1 types: OID dotted text, DER and the OID-to-algorithm name lookup, BIT
 * STRING unused-bit handling, GeneralizedTime DER checks and ordering, and the PrintableString
 * character set.
 */
package com.evvitec.ASN1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import com.evvitec.common.utils.Hex;

class TypesTest {

	@Test
	void oidDottedStringAndDer() throws Exception {
		ObjectIdentifier oid = new ObjectIdentifier("2.16.840.1.101.3.4.2.1");
		// After 06 09 come nine bytes: 60 packs the first two arcs as 2*40+16 = 96 = 0x60, and 86
		// 48 is 840 in base 128, since (0x86 & 0x7F)*128 + 0x48 = 6*128 + 72 = 840.
		assertEquals("0609608648016503040201", Hex.encode(oid.encode()));
		assertTrue(oid.equals(OIDs.id_nist_sha256));
		assertEquals("1.2.840.113549.1.9.16.2.12", ObjectIdentifier.toString(OIDs.id_aa_signingCertificate));
		assertArrayEquals(Hex.decode("2b0601040182371101"), OIDs.ms_providerName);

		assertEquals("SHA256", OIDs.OID2AlgString(OIDs.id_nist_sha256));
		assertEquals("DESede/CBC", OIDs.OID2AlgString(OIDs.id_des_ede3_cbc));
		// pkcs7_data has no algorithm name, so the lookup throws instead of returning null.
		assertThrows(ASN1Exception.class, () -> OIDs.OID2AlgString(OIDs.pkcs7_data));
	}

	@Test
	void bitStringUnusedBits() throws Exception {
		BitString whole = new BitString();
		whole.decode(Hex.decode("030300abcd"));
		assertArrayEquals(Hex.decode("abcd"), whole.getAsByteString());

		BitString partial = new BitString();
		// 03 02 07 80 declares seven unused bits, leaving only the top bit; getAsByteString
		// refuses this, while value and encode keep the raw octet and its count.
		partial.decode(Hex.decode("03020780"));
		assertArrayEquals(new byte[] { (byte) 0x80 }, partial.value);
		assertThrows(ASN1Exception.class, partial::getAsByteString);
		assertEquals("03020780", Hex.encode(partial.encode()));

		// constructed BER: segments joined, unused bits of the last segment kept
		BitString segmented = new BitString();
		// 23 08 is a constructed BIT STRING holding 030200AB (0 unused) and 030204F0 (4 unused);
		// the joined value ABF0 keeps the last count of 4 and re-encodes as the primitive
		// 030304ABF0.
		segmented.decode(Hex.decode("2308030200ab030204f0"));
		assertArrayEquals(Hex.decode("abf0"), segmented.value);
		assertEquals("030304abf0", Hex.encode(segmented.encode()));
	}

	@Test
	void generalizedTimeCheckDER() throws Exception {
		new GeneralizedTime("20240131235959Z").checkDER();
		new GeneralizedTime("20240131235959.125Z").checkDER();
		// DER rejects a fraction ending in 0, missing seconds, a missing Z and an offset; month 13
		// is caught earlier, as a ParseException.
		for (String bad : new String[] { "20240131235959.50Z", "202401312359Z", "20240131235959", "20240131235959+0100" })
			assertThrows(ASN1Exception.class, () -> new GeneralizedTime(bad).checkDER(), bad);
		assertThrows(ParseException.class, () -> new GeneralizedTime("20241331235959Z").checkDER());

		assertTrue(new GeneralizedTime("20240131235959Z").before(new GeneralizedTime("20240131235959.5Z")));
	}

	@Test
	void printableStringIsValid() {
		// Space, apostrophe, parentheses, plus, comma, hyphen, dot, slash, colon, equals and
		// question mark pass; @, * and non-ASCII letters do not.
		assertTrue(PrintableString.isValid("Acme Ltd. (EU) - 1/2 a=b, c:d? e+f'"));
		assertFalse(PrintableString.isValid("a@b"));
		assertFalse(PrintableString.isValid("M\u00fcller"));
		assertFalse(PrintableString.isValid("a*b"));
	}
}
