/*
 * Represents a SET OF CertificateList. It tells SetOf which class to create for each decoded
 * member and gives typed access by index.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SetOf;
import com.evvitec.CRL.CertificateList;

public class CertificateRevocationLists extends SetOf {
	public CertificateRevocationLists() {
	}

	protected Class getMemberClass() {
		return CertificateList.class;
	}

	public CertificateList get(int index) {
		// index must be between 0 and size()-1, or Vector.get throws.
		return (CertificateList) V.get(index);
	}

	public void add(CertificateList obj) {
		V.add(obj);
	}
}
