/*
 * Pairs an issuer given as GeneralNames with a serial number, read and written in that order
 * through the template.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.GeneralNames;

import java.util.Vector;

public class IssuerSerial extends Sequence {
	public GeneralNames issuer;
	public ASN1Integer serialNumber;
	
	/**
	 * Index 0 is the issuer and 1 the serial, as in getTemplate.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		issuer = (GeneralNames) v.get(0);
		serialNumber = (ASN1Integer) v.get(1);
	}
	
	protected Vector getMembers()
	{
		Vector v = new Vector(2);
		
		v.add(issuer);
		v.add(serialNumber);
		
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		
		template.addMember(GeneralNames.class);
		template.addMember(ASN1Integer.class);
		
		return template;
	}
}
