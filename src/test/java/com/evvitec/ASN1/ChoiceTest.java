/*
 * Tests a CHOICE whose alternatives are untagged, implicitly tagged and explicitly tagged, both
 * alone and as a member of a SEQUENCE. Decoding picks the alternative by its outer tag and sets
 * only that field, leaving the others null. Encoding writes the one non-null field. A tag outside
 * the template, or a Choice with nothing chosen, raises ASN1Exception.
 */
package com.evvitec.ASN1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.evvitec.common.utils.Hex;

class ChoiceTest {

	/** Alt ::= CHOICE { p PrintableString, o [1] IMPLICIT OCTET STRING, s [2] EXPLICIT IA5String } */
	public static class Alt extends Choice {
		public PrintableString p;
		public OctetString o;
		public IA5String s;

		protected void setMembers(Vector v) {
			p = (PrintableString) v.get(0);
			o = (OctetString) v.get(1);
			s = (IA5String) v.get(2);
		}

		protected Vector getMembers() {
			Vector v = new Vector();
			v.add(p);
			v.add(o);
			v.add(s);
			return v;
		}

		protected ChoiceTemplate getTemplate() {
			ChoiceTemplate t = new ChoiceTemplate();
			t.addMember(PrintableString.class);
			// The octet string is recognised only under tag [1], written as 0x81 with no universal
			// OCTET STRING tag.
			t.addImplicitMember(OctetString.class, 1);
			// The IA5String keeps its own tag inside a constructed [2] wrapper, 0xA2.
			t.addExplicitMember(IA5String.class, 2);
			return t;
		}
	}

	/** Holder ::= SEQUENCE { id OBJECT IDENTIFIER, alt Alt, time GeneralizedTime, bits BIT STRING } */
	public static class Holder extends Sequence {
		public ObjectIdentifier id;
		public Alt alt;
		public GeneralizedTime time;
		public BitString bits;

		protected void setMembers(Vector v) {
			id = (ObjectIdentifier) v.get(0);
			alt = (Alt) v.get(1);
			time = (GeneralizedTime) v.get(2);
			bits = (BitString) v.get(3);
		}

		protected Vector getMembers() {
			Vector v = new Vector();
			v.add(id);
			v.add(alt);
			v.add(time);
			v.add(bits);
			return v;
		}

		protected SequenceTemplate getTemplate() {
			SequenceTemplate t = new SequenceTemplate();
			t.addMember(ObjectIdentifier.class);
			t.addMember(Alt.class);
			t.addMember(GeneralizedTime.class);
			t.addMember(BitString.class);
			return t;
		}
	}

	private static Alt decodeAlt(String hex) throws ASN1Exception {
		Alt a = new Alt();
		a.decode(Hex.decode(hex));
		return a;
	}

	@Test
	void derRoundTripWithChoice() throws Exception {
		Holder h = new Holder();
		h.id = new ObjectIdentifier(OIDs.rsaEncryption);
		h.alt = new Alt();
		h.alt.o = new OctetString(new byte[] { 1, 2 });
		h.time = new GeneralizedTime("20240131235959Z");
		h.bits = new BitString(new byte[] { (byte) 0xab }, 0);
		// 3024 is a 36-byte SEQUENCE: 11 bytes of OID, 4 bytes 81020102 for the chosen alternative
		// with no wrapper for the CHOICE itself, 17 bytes of GeneralizedTime and 4 bytes 030200ab
		// for the bit string with 0 unused bits; 11+4+17+4 = 36 = 0x24.
		String expected = "3024" + "06092a864886f70d010101" + "81020102"
				+ "180f32303234303133313233353935395a" + "030200ab";
		assertEquals(expected, Hex.encode(h.encode()));

		Holder back = new Holder();
		back.decode(Hex.decode(expected));
		assertTrue(back.id.equals(OIDs.rsaEncryption));
		assertArrayEquals(new byte[] { 1, 2 }, back.alt.o.value);
		// Only the decoded alternative is set, so the untagged PrintableString member stays null.
		assertNull(back.alt.p);
		assertEquals("20240131235959Z", back.time.value);
		assertEquals(expected, Hex.encode(back.encode()));
	}

	@Test
	void choicePicksUntaggedImplicitAndExplicitAlternatives() throws Exception {
		// Tag 13 is PrintableString, so p is chosen, and toString on the Choice gives the text of
		// the chosen value.
		Alt p = decodeAlt("1303414243");
		assertEquals("ABC", p.p.value);
		assertEquals("ABC", p.toString());

		Alt o = decodeAlt("8101ff");
		assertArrayEquals(new byte[] { (byte) 0xff }, o.o.value);
		assertTrue(o.getValue() instanceof OctetString);

		// A2 05 wraps 16 03, the IA5String, and encode restores the explicit wrapper exactly.
		Alt s = decodeAlt("a2051603782e79");
		assertEquals("x.y", s.s.value);
		assertEquals("a2051603782e79", Hex.encode(s.encode()));
	}

	@Test
	void choiceRejectsUnknownTag() throws Exception {
		Alt a = new Alt();
		// 0x04 is universal OCTET STRING, which this Choice accepts only under [1], so it is no
		// alternative; -1 matches nothing either.
		assertFalse(a.checkTag(0x04));
		assertFalse(a.checkTag(-1));
		// 0x83 is context [3], absent from the template, so decodeValue throws rather than
		// returning with every member null.
		assertThrows(ASN1Exception.class, () -> a.decodeValue(0x83, new byte[] { 1 }));
		assertThrows(ASN1Exception.class, () -> a.decode(Hex.decode("0401ff")));
		// nothing chosen: no tag to encode
		assertThrows(ASN1Exception.class, a::encode);
	}
}
