/*
 * Set of RecipientInfo entries with a typed get, and an add that wraps a KeyTransRecipientInfo in
 * a new RecipientInfo.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SetOf;

public class RecipientInfos extends SetOf {
	protected Class getMemberClass()
	{
		return RecipientInfo.class;
	}

	public RecipientInfo get(int index)
	{
		return (RecipientInfo) V.get(index);
	}
	
	public void add(RecipientInfo recipientInfo)
	{
		V.add(recipientInfo);
	}

	public void add(KeyTransRecipientInfo ktri)
	{
		V.add(new RecipientInfo(ktri));
	}
}
