/*
 * A set of OctetString members with typed get and add wrappers; getMemberClass names OctetString
 * as the element class for the set.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.SetOf;

public class SetOfOctetString extends SetOf {

	protected Class getMemberClass() {
		return OctetString.class;
	}

	public OctetString get(int index) {
		return (OctetString) V.get(index);
	}
	
	public void add(OctetString obj) {
		V.add(obj);
	}
	
	public void SetOfObjectIdentifier() {}
	public void SetOfObjectIdentifier(OctetString obj) { add(obj); }
}
