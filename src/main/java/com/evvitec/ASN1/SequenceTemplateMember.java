/*
 * Describes one template position of a SEQUENCE: its member class, whether it is optional, how it
 * is tagged, an optional default, and the index of an earlier member whose object identifier
 * determines it. A value of -1 for the tag or the defining index, and null for the default, means
 * that feature is unused.
 */
package com.evvitec.ASN1;

/**
 * Represents a member of a ASN.1 Sequence.
 */
public class SequenceTemplateMember {
	private Class clazz;

	private boolean optional;

	private boolean explicit;

	private boolean implicit;

	/**
	 * Index into the decoded member vector of the defining object identifier, or -1 when unused.
	 */
	private int anydefinedby;

	private int tag;

	private ASN1Object defaultvalue;

	/**
	 * Creates a tagged sequence member, implicitly tagged unless isexplicit is
	 * set.
	 * 
	 * @param thisclazz
	 *            the class of this member.
	 */
	public SequenceTemplateMember(Class thisclazz, int thistag,
			boolean isexplicit, boolean isoptional) {
		clazz = thisclazz;
		optional = isoptional;
		explicit = isexplicit;
		// A tagged member is always exactly one of explicit or implicit.
		implicit = !isexplicit;
		anydefinedby = -1;
		tag = thistag;
		defaultvalue = null;
	}

	public SequenceTemplateMember(Class thisclazz, int thistag,
			boolean isexplicit) {
		this(thisclazz, thistag, isexplicit, false);
	}

	public SequenceTemplateMember(Class thisclazz, boolean isoptional) {
		clazz = thisclazz;
		optional = isoptional;
		explicit = false;
		// Untagged members have neither flag set and a tag of -1, so decoding checks the class's
		// own tag instead.
		implicit = false;
		anydefinedby = -1;
		tag = -1;
		defaultvalue = null;
	}

	public SequenceTemplateMember(Class thisclazz) {
		this(thisclazz, false);
	}

	public void setAnyDefinedBy(int no) {
		anydefinedby = no;
	}

	public void setDefaultValue(ASN1Object defval) {
		defaultvalue = defval;
	}

	public Class getClazz() {
		return clazz;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isImplicit() {
		return implicit;
	}

	public boolean isExplicit() {
		return explicit;
	}

	public boolean isAnyDefinedBy() {
		return anydefinedby != -1;
	}

	public boolean hasDefault() {
		return defaultvalue != null;
	}

	public int getDefinedBy() {
		return anydefinedby;
	}

	public int getTag() {
		return tag;
	}

	public ASN1Object getDefaultValue() {
		return defaultvalue;
	}
}
