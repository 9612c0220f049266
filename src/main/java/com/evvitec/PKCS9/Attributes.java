/*
 * A set whose elements are Attribute objects, with typed access and lookup by identifier.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.SetOf;

public class Attributes extends SetOf {

	protected Class getMemberClass() {
		return Attribute.class;
	}
	public Attribute get(int index) {
		return (Attribute) V.get(index);
	}
	
	public void add(Attribute obj) {
		V.add(obj);
	}

	/**
	 * Scans in stored order and returns the first match or null, so later duplicates of the same
	 * type are never returned.
	 */
	public Attribute findFirst(byte[] objid) {
		for (int i = 0; i < size(); i++) {
			Attribute attr = get(i);
			if (attr.attrType.equals(objid)) return attr;
		}
		return null;
	}

	public Attribute findFirst(ObjectIdentifier objid) {
		// objid must be non-null; its raw value bytes are compared.
		return findFirst(objid.value);
	}
}
