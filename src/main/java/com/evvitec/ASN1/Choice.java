/*
 * Implements CHOICE decoding and encoding on top of a subclass's member vector and template. On
 * decode, select tries each template alternative in order with a fresh instance and its member's
 * tagging rule: explicit, implicit or plain. The first alternative that accepts the tag is
 * decoded, and choose stores it as the only non-null slot. On encode and in getTag, the non-null
 * slot is found again, and its member's tagging decides the tag byte and whether the whole TLV or
 * only the content is written.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This is a convenience class to help write ASN1 CHOICEs. It mirrors Sequence: the members
 * hold one slot per template alternative, and only the chosen one is not null.
 */
public abstract class Choice extends ASN1Object {

	protected Choice() {
	}

	/**
	 * Implemented to set the alternatives; the vector has one slot per template member.
	 */
	protected abstract void setMembers(Vector members) throws ASN1Exception;

	/**
	 * Implemented to return the alternatives in template order, null when not chosen.
	 */
	protected abstract Vector getMembers() throws ASN1Exception;

	/**
	 * Implemented to return the template of the choice.
	 */
	protected abstract ChoiceTemplate getTemplate() throws ASN1Exception;

	/**
	 * Returns the chosen alternative, or null if none is set.
	 */
	public ASN1Object getValue() throws ASN1Exception {
		// Scans in template order; if more than one slot were set, the earliest would win.
		Vector v = getMembers();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) != null)
				return (ASN1Object) v.get(i);
		}
		return null;
	}

	/**
	 * Index of the chosen alternative; throws when none is set.
	 */
	private int chosenIndex() throws ASN1Exception {
		Vector v = getMembers();
		for (int i = 0; i < v.size(); i++) {
			if (v.get(i) != null)
				return i;
		}
		// getTag and encodeValue go through here, so an empty choice fails with a message instead
		// of a null dereference.
		throw new ASN1Exception("No alternative chosen in " + getClass().getName());
	}

	private SequenceTemplateMember member(int i) throws ASN1Exception {
		return (SequenceTemplateMember) getTemplate().getTemplate().get(i);
	}

	private static ASN1Object newInstance(SequenceTemplateMember member) throws ASN1Exception {
		try {
			// Uses the no-argument constructor, so every alternative class needs an accessible
			// one.
			return (ASN1Object) member.getClazz().newInstance();
		} catch (InstantiationException e) {
			throw new ASN1Exception("Could not instantiate alternative (" + e.getMessage() + ")");
		} catch (IllegalAccessException e) {
			throw new ASN1Exception("Illegal access while instantiating alternative ("
					+ e.getMessage() + ")");
		}
	}

	private static boolean accepts(SequenceTemplateMember member, ASN1Object obj, int tag)
			throws ASN1Exception {
		if (member.isExplicit())
			return obj.checkExplicitTag(tag, member.getTag());
		if (member.isImplicit())
			return obj.checkImplicitTag(tag, member.getTag());
		return obj.checkTag(tag);
	}

	/**
	 * Index of the first alternative that accepts the tag, or -1.
	 */
	private int select(int tag) throws ASN1Exception {
		// A tag of -1 never selects an alternative.
		if (tag == -1)
			return -1;
		Vector t = getTemplate().getTemplate();
		for (int i = 0; i < t.size(); i++) {
			SequenceTemplateMember member = (SequenceTemplateMember) t.get(i);
			// A new instance is made for each alternative tried, only to ask whether it accepts
			// the tag. When two alternatives accept the same tag, the one listed first is chosen.
			if (accepts(member, newInstance(member), tag))
				return i;
		}
		return -1;
	}

	private void choose(int i, ASN1Object obj) throws ASN1Exception {
		// Builds a fresh vector sized to the template, with obj in slot i and null everywhere
		// else, so any earlier choice is cleared.
		Vector v = new Vector();
		for (int j = 0; j < getTemplate().getTemplate().size(); j++)
			v.add(j == i ? obj : null);
		setMembers(v);
	}

	public byte getTag() throws ASN1Exception {
		int i = chosenIndex();
		SequenceTemplateMember member = member(i);
		ASN1Object obj = (ASN1Object) getMembers().get(i);
		// The byte depends on how the chosen alternative is tagged in this template, so the same
		// object can report different tags in different choices.
		if (member.isExplicit())
			return obj.getExplicitTag(member.getTag());
		if (member.isImplicit())
			return obj.getImplicitTag(member.getTag());
		return obj.getTag();
	}

	public boolean checkTag(int tag) throws ASN1Exception {
		return select(tag) != -1;
	}

	/**
	 * A tagged CHOICE is always explicitly tagged.
	 */
	public byte getExplicitTag(int number) throws ASN1Exception {
		// Example: number 2 gives 0xa0 | 2 = 0xa2. Only numbers 0 to 31 fit in the low bits of
		// this single byte.
		return (byte) (0xa0 | number);
	}

	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception {
		return tag == (0xa0 | number);
	}

	public byte getImplicitTag(int number) throws ASN1Exception {
		// Always throws, because an implicit tag would replace the tag that tells the alternatives
		// apart.
		throw new ASN1Exception("A CHOICE can not be implicitly tagged (" + getClass().getName() + ")");
	}

	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception {
		throw new ASN1Exception("A CHOICE can not be implicitly tagged (" + getClass().getName() + ")");
	}

	/**
	 * Untagged and implicit alternatives get the content; an explicit one gets the inner TLV.
	 */
	public void decodeValue(int tag, byte[] enc) throws ASN1Exception {
		int i = select(tag);
		if (i == -1)
			throw new ASN1Exception("No alternative for tag " + tag + " in " + getClass().getName());
		SequenceTemplateMember member = member(i);
		ASN1Object obj = newInstance(member);
		// For an explicit alternative, enc holds a complete inner TLV that decode parses with its
		// own tag. Otherwise enc is bare content and goes to decodeValue with the outer tag.
		if (member.isExplicit())
			obj.decode(enc);
		else
			obj.decodeValue(tag, enc);
		choose(i, obj);
	}

	public void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception {
		int i = select(tag);
		if (i == -1)
			throw new ASN1Exception("No alternative for tag " + tag + " in " + getClass().getName());
		SequenceTemplateMember member = member(i);
		ASN1Object obj = newInstance(member);
		if (member.isExplicit()) {
			try {
				// After the explicit inner TLV, the outer indefinite length still ends with the
				// end-of-contents octets 0x00 0x00, which are read and checked here.
				obj.decode(in);
				if (in.read() != 0 || in.read() != 0)
					throw new ASN1Exception("Indefinite encoding did not end with double 0x00");
			} catch (IOException e) {
				throw new ASN1Exception("Could not read from stream: " + e.getMessage());
			}
		} else {
			obj.decodeValueIndefiniteLength(tag, in);
		}
		choose(i, obj);
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		int i = chosenIndex();
		ASN1Object obj = (ASN1Object) getMembers().get(i);
		// An explicit alternative writes its full TLV inside the outer tag. Implicit and untagged
		// ones write only their content, because getTag already supplied the tag.
		if (member(i).isExplicit())
			obj.encode(out);
		else
			obj.encodeValue(out);
	}

	public String toString() {
		// Swallows ASN1Exception so that printing never throws; an unset choice prints as
		// --empty--.
		try {
			ASN1Object obj = getValue();
			if (obj != null)
				return obj.toString();
		} catch (ASN1Exception ignore) {
		}
		return "--empty--";
	}
}
