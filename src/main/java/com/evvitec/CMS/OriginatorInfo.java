/*
 * Holds optional certificates and revocation information about the originator, both under implicit
 * context tags (0 for certs, 1 for crls), so either may be null.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.CertificateSet;

import java.util.Vector;

public class OriginatorInfo extends Sequence {
	public CertificateSet certs;	// OPTIONAL
	public RevocationInfoChoices crls;	// OPTIONAL

	/**
	 * Index 0 is certs and 1 is crls, matching getTemplate.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		certs = (CertificateSet) v.get(0);
		crls = (RevocationInfoChoices) v.get(1);
	}
	
	protected Vector getMembers()
	{
		Vector v = new Vector(2);
		
		v.add(certs);
		v.add(crls);
		
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		
		template.addImplicitOptionalMember(CertificateSet.class, 0);
		template.addImplicitOptionalMember(RevocationInfoChoices.class, 1);
		
		return template;
	}
}
