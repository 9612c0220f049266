/*
 * A set of SigningCertificate members with typed get and add wrappers; getMemberClass names
 * SigningCertificate as the class for every element of this set.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.SetOf;
import com.evvitec.CMS.SigningCertificate;

public class SetOfSigningCertificate extends SetOf {

	protected Class getMemberClass() {
		return SigningCertificate.class;
	}

	public SigningCertificate get(int index) {
		return (SigningCertificate) V.get(index);
	}
	
	public void add(SigningCertificate obj) {
		V.add(obj);
	}
	
	public void SetOfSigningCertificate() {}
	public void SetOfSigningCertificate(SigningCertificate obj) { add(obj); } 
}
