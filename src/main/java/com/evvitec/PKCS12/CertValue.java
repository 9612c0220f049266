/*
 * Resolves a certificate bag value by OID. Only the X.509 certificate OID is mapped, to an
 * OctetString holding the encoded certificate.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;

public class CertValue extends AnyDefinedBy {
	public CertValue()
	{
		super();
	}

	public CertValue(ASN1Object value)
	{
		super(value);
	}
	
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate T = new AnyDefinedByTemplate();
		
		T.addMember(OctetString.class, OIDs.pkcs12_x509Certificate);
		
		return T;
	}
}
