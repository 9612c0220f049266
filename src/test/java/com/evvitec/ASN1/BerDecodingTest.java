/*
 * Decodes hand-built BER hex to check corner cases: indefinite lengths closed by 0000, a DEFAULT
 * member left out, an implicit context tag next to a universal default, an explicit wrapper kept
 * on re-encoding, and SET OF ordering. The nested Sequence classes supply templates, and their
 * setMembers and getMembers use the same indices as the order in which getTemplate adds members.
 */
package com.evvitec.ASN1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.evvitec.common.utils.Hex;

class BerDecodingTest {

	public static class Strings extends SequenceOf {
		protected Class getMemberClass() { return OctetString.class; }
	}

	public static class StringSet extends SetOf {
		protected Class getMemberClass() { return OctetString.class; }
	}

	/** Holder ::= SEQUENCE { list SEQUENCE OF OCTET STRING, set SET OF OCTET STRING, n INTEGER DEFAULT 1 } */
	public static class Holder extends Sequence {
		public Strings list;
		public StringSet set;
		public ASN1Integer n;

		protected void setMembers(Vector v) {
			list = (Strings) v.get(0);
			set = (StringSet) v.get(1);
			n = (ASN1Integer) v.get(2);
		}

		protected Vector getMembers() {
			Vector v = new Vector();
			v.add(list);
			v.add(set);
			v.add(n);
			return v;
		}

		protected SequenceTemplate getTemplate() {
			SequenceTemplate t = new SequenceTemplate();
			t.addMember(Strings.class);
			t.addMember(StringSet.class);
			// addDefaultMember takes an instance whose value fills n when the encoding omits the
			// member.
			t.addDefaultMember(new ASN1Integer(1));
			return t;
		}
	}

	/** Flags ::= SEQUENCE { ordering BOOLEAN DEFAULT FALSE, ext [1] IMPLICIT INTEGER OPTIONAL } */
	public static class Flags extends Sequence {
		public ASN1Boolean ordering;
		public ASN1Integer ext;

		protected void setMembers(Vector v) {
			ordering = (ASN1Boolean) v.get(0);
			ext = (ASN1Integer) v.get(1);
		}

		protected Vector getMembers() {
			Vector v = new Vector();
			v.add(ordering);
			v.add(ext);
			return v;
		}

		protected SequenceTemplate getTemplate() {
			SequenceTemplate t = new SequenceTemplate();
			t.addDefaultMember(new ASN1Boolean(false));
			// The member carries context tag [1] implicitly, so the decoder must match 0x81
			// instead of the universal INTEGER tag.
			t.addImplicitOptionalMember(ASN1Integer.class, 1);
			return t;
		}
	}

	@Test
	void indefiniteSequenceOfAndSetOfEndingBeforeADefault() throws Exception {
		Holder h = new Holder();
		// Outer 3080 opens an indefinite SEQUENCE; 3080 0401AA 0000 is the list with one octet
		// string, and 3180 0402BBCC 0000 is the set with one. The final 0000 closes the outer
		// sequence before any INTEGER, so n must come from the default 1.
		h.decode(Hex.decode("3080" + "30800401AA0000" + "31800402BBCC0000" + "0000"));
		assertArrayEquals(new byte[] { (byte) 0xAA }, ((OctetString) h.list.get(0)).value);
		assertEquals(1, h.set.size());
		assertEquals(1, h.n.getInteger());
	}

	@Test
	void contextTagIsNotTakenForAUniversalType() throws Exception {
		Flags f = new Flags();
		// 30 03 wraps 81 01 05: 0x81 is context [1] primitive, so it is not taken as the BOOLEAN,
		// ordering falls back to its default false, and 05 goes to ext.
		f.decode(Hex.decode("3003810105"));
		assertFalse(f.ordering.value);
		assertEquals(5, f.ext.getInteger());
	}

	@Test
	void explicitAnyReencodesItsContextTag() throws Exception {
		// A SEQUENCE of an OID and a value under an explicit A0 03 wrapper; encode must reproduce
		// that wrapper byte for byte, not just the inner value.
		byte[] enc = Hex.decode("300a06032a0304a0030c0141");
		AnotherName name = new AnotherName();
		name.decode(enc);
		assertArrayEquals(enc, name.encode());
	}

	@Test
	void setOfSortsItsEncodingsAsUnsignedOctets() throws Exception {
		StringSet set = new StringSet();
		set.add(new OctetString(new byte[] { (byte) 0x80 }));
		set.add(new OctetString(new byte[] { 0x7F }));
		// The member encodings 04017F and 040180 sort as unsigned octets, so 0x7F comes first
		// although 0x80 was added first; the duplicate added next is kept, giving three members
		// and length 09.
		assertEquals("310604017f040180", Hex.encode(set.encode()));
		set.add(new OctetString(new byte[] { 0x7F }));
		assertEquals("310904017f04017f040180", Hex.encode(set.encode()));
	}
}
