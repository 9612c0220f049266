package com.evvitec.ASN1;

import java.util.Vector;

/**
 * Represents the template for an ASN.1 Sequence
 */
public class SequenceTemplate {
	/**
	 * Adds a member to this sequence.
	 * 
	 * @param member
	 *            The member to add.
	 */
	public void addMember(SequenceTemplateMember member) {
		// The order of addition fixes the encoding and decoding order. Indexes given to
		// addAnyDefinedByMember count from 0 in this order.
		template.add(member);
	}

	/**
	 * Adds a mandatory member to this sequence.
	 * 
	 * @param clazz
	 *            The class of the added member.
	 */
	public void addMember(Class clazz) {
		template.add(new SequenceTemplateMember(clazz));
	}

	/**
	 * Adds an optional member to this sequence.
	 * 
	 * @param clazz
	 *            the class of the added member.
	 */
	public void addOptionalMember(Class clazz) {
		template.add(new SequenceTemplateMember(clazz, true));
	}

	/**
	 * Adds an explicitly tagged member to this sequence.
	 * 
	 * @param clazz
	 *            the class of the added member.
	 * @param tag
	 *            the tag of the member.
	 */
	public void addExplicitMember(Class clazz, int tag) {
		template.add(new SequenceTemplateMember(clazz, tag, true));
	}

	/**
	 * The implicit tag replaces the member's own tag, so the member's own tag is not written.
	 */
	public void addImplicitMember(Class clazz, int tag) {
		template.add(new SequenceTemplateMember(clazz, tag, false));
	}

	public void addExplicitOptionalMember(Class clazz, int tag) {
		template.add(new SequenceTemplateMember(clazz, tag, true, true));
	}

	public void addImplicitOptionalMember(Class clazz, int tag) {
		template.add(new SequenceTemplateMember(clazz, tag, false, true));
	}

	/**
	 * no is the template index of an earlier ObjectIdentifier member whose value is passed to this
	 * member before it is decoded.
	 */
	public void addAnyDefinedByMember(Class clazz, int no) {
		SequenceTemplateMember member = new SequenceTemplateMember(clazz);
		member.setAnyDefinedBy(no);
		template.add(member);
	}

	/**
	 * The member class is the runtime class of defaultvalue. On decode, an absent member yields
	 * this same instance.
	 */
	public void addDefaultMember(ASN1Object defaultvalue) {
		SequenceTemplateMember member = new SequenceTemplateMember(defaultvalue
				.getClass());
		member.setDefaultValue(defaultvalue);
		template.add(member);
	}

	public void addDefaultExplicitMember(ASN1Object defaultvalue, int tag) {
		SequenceTemplateMember member = new SequenceTemplateMember(defaultvalue
				.getClass(), tag, true);
		member.setDefaultValue(defaultvalue);
		template.add(member);
	}

	public void addDefaultImplicitMember(ASN1Object defaultvalue, int tag) {
		SequenceTemplateMember member = new SequenceTemplateMember(defaultvalue
				.getClass(), tag, false);
		member.setDefaultValue(defaultvalue);
		template.add(member);
	}

	public Vector getTemplate() {
		return template;
	}

	/**
	 * getTemplate returns this Vector itself, so callers share it.
	 */
	private Vector template;

	public SequenceTemplate() {
		template = new Vector();
	}
}
