/*
 * The CRL's list of revoked entries, decoded as RevokedCertificate elements; get casts from the
 * inherited vector V.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class RevokedCertificates extends SequenceOf {
	@Override
	protected Class getMemberClass() {
		return RevokedCertificate.class;
	}

	public RevokedCertificate get(int index) {
		return (RevokedCertificate) V.get(index);
	}

	public void add(RevokedCertificate obj) {
		V.add(obj);
	}
}
