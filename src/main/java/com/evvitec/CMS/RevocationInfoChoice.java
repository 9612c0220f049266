/*
 * Choice with a single alternative, a CertificateList, so only CRLs appear as revocation
 * information.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.CRL.CertificateList;

import java.util.Vector;

public class RevocationInfoChoice extends Choice {
	public CertificateList crl;
	
	/**
	 * Position 0 is the only alternative, the CertificateList.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		crl = (CertificateList) v.get(0);
	}
	
	protected Vector getMembers() throws ASN1Exception
	{
		Vector v = new Vector(1);
		
		v.add(crl);
				
		return v;
	}

	public ChoiceTemplate getTemplate() throws ASN1Exception
	{
		ChoiceTemplate template = new ChoiceTemplate();
		template.addMember(CertificateList.class);
		
		return template;		
	}

}
