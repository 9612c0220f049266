/*
 * A set of ObjectIdentifier members with typed get and add wrappers; getMemberClass names
 * ObjectIdentifier, and a one-argument constructor starts with that element.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.SetOf;

public class SetOfObjectIdentifier extends SetOf {

	protected Class getMemberClass() {
		return ObjectIdentifier.class;
	}

	public ObjectIdentifier get(int index) {
		return (ObjectIdentifier) V.get(index);
	}
	
	public void add(ObjectIdentifier obj) {
		V.add(obj);
	}
	
	public SetOfObjectIdentifier() {}
	public SetOfObjectIdentifier(ObjectIdentifier obj) {add(obj);}
}
