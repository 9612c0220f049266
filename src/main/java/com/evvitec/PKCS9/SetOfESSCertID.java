/*
 * A set of ESSCertID members with typed get and add wrappers, plus a constructor that starts the
 * set with one given element.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.SetOf;
import com.evvitec.CMS.ESSCertID;

public class SetOfESSCertID extends SetOf {

	protected Class getMemberClass() {
		return ESSCertID.class;
	}

	public ESSCertID get(int index) {
		return (ESSCertID) V.get(index);
	}
	
	public void add(ESSCertID obj) {
		V.add(obj);
	}
	
	public SetOfESSCertID() {}
	public SetOfESSCertID(ESSCertID obj) { add(obj); } 
}
