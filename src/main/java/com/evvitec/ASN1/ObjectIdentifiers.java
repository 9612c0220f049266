/*
 * Holds a SEQUENCE OF object identifiers, decoding each element as an ObjectIdentifier and
 * offering typed get and add accessors.
 */
package com.evvitec.ASN1;

/**
 * Represents an ASN.1 SEQUENCE OF ObjectIdentifiers
 */
public class ObjectIdentifiers extends SequenceOf {
	protected Class getMemberClass() {
		return ObjectIdentifier.class;
	}

	public ObjectIdentifier get(int i) {
		return (ObjectIdentifier) V.get(i);
	}

	public void add(ObjectIdentifier obj) {
		V.add(obj);
	}
}
