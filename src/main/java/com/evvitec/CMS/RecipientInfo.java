/*
 * Wraps a recipient entry as a choice with a single alternative, KeyTransRecipientInfo, so only
 * key-transport recipients can be read or written.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;

import java.util.Vector;

public class RecipientInfo extends Choice {
	public KeyTransRecipientInfo ktri;
	
	public RecipientInfo()
	{
	}
	
	public RecipientInfo(KeyTransRecipientInfo ktri)
	{
		this.ktri = ktri;
	}

	protected void setMembers(Vector v) throws ASN1Exception
	{
		ktri = (KeyTransRecipientInfo) v.get(0);
	}
	
	protected Vector getMembers() throws ASN1Exception
	{
		Vector v = new Vector(1);
		
		v.add(ktri);
		
		return v;
	}

	/**
	 * Only one alternative is registered; EnvelopedData.decrypt still checks the chosen value's
	 * class before it uses ktri.
	 */
	public ChoiceTemplate getTemplate() throws ASN1Exception
	{
		ChoiceTemplate template = new ChoiceTemplate();
		template.addMember(KeyTransRecipientInfo.class);
		
		return template;
	}	
}
