/*
 * Names a recipient either by issuer and serial number or by a subject key identifier under
 * implicit tag 0. Each argument constructor fills one alternative and leaves the other null.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.OctetString;

import java.util.Vector;

public class RecipientIdentifier extends Choice {
	public IssuerAndSerialNumber issuerAndSerialNumber;
	public OctetString subjectKeyIdentifier;
	
	/**
	 * Leaves both alternatives null.
	 */
	public RecipientIdentifier()
	{
	}
	
	public RecipientIdentifier(IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public RecipientIdentifier(OctetString subjectKeyIdentifier)
	{
		this.subjectKeyIdentifier = subjectKeyIdentifier;
	}
	
	/**
	 * Position 0 is the issuer-and-serial alternative and 1 the subject key identifier, as in
	 * getTemplate.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		issuerAndSerialNumber = (IssuerAndSerialNumber) v.get(0);
		subjectKeyIdentifier = (OctetString) v.get(1);
	}
	
	protected Vector getMembers() throws ASN1Exception
	{
		Vector v = new Vector(2);
		
		v.add(issuerAndSerialNumber);
		v.add(subjectKeyIdentifier);
		
		return v;
	}

	public ChoiceTemplate getTemplate() throws ASN1Exception
	{
		ChoiceTemplate template = new ChoiceTemplate();
		
		template.addMember(IssuerAndSerialNumber.class);
		template.addImplicitMember(OctetString.class, 0);
		
		return template;		
	}
}
