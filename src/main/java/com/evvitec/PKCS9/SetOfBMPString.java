/*
 * A set of BMPString members with typed get and add wrappers, plus a constructor that starts the
 * set with one given element.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.BMPString;
import com.evvitec.ASN1.SetOf;

public class SetOfBMPString extends SetOf {

	protected Class getMemberClass() {
		return BMPString.class;
	}

	public BMPString get(int index) {
		return (BMPString) V.get(index);
	}
	
	public void add(BMPString obj) {
		V.add(obj);
	}

	
	public SetOfBMPString() {}
	public SetOfBMPString(BMPString obj) {add(obj);}
}
