/*
 * Identifies a certificate by its issuer name and serial number. It can be filled from an
 * X509Certificate or decoded through the two-member template.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Name;
import com.evvitec.X509.X509Certificate;

import java.util.Vector;

public class IssuerAndSerialNumber extends Sequence {
	public Name issuer;
	public ASN1Integer serialNumber;

	protected void setMembers(Vector v) throws ASN1Exception
	{
		issuer = (Name) v.get(0);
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
		
		template.addMember(Name.class);
		template.addMember(ASN1Integer.class);
		
		return template;
	}

	/**
	 * Assigns the certificate's own Name and ASN1Integer objects rather than copies, so a change
	 * to one shows in the other.
	 */
	public void set(X509Certificate cert)
	{
		issuer = cert.tbsCertificate.issuer;
		serialNumber = cert.tbsCertificate.serialNumber;
	}
	
	/**
	 * Factory that KeyTransRecipientInfo.make uses to build its recipient identifier.
	 */
	static public IssuerAndSerialNumber fromCertificate(X509Certificate cert)
	{
		IssuerAndSerialNumber res = new IssuerAndSerialNumber();

		res.set(cert);
		
		return res;
	}

}
