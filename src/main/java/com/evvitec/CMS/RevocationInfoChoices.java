/*
 * Declares RevocationInfoChoice as the member class of this ASN.1 set.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SetOf;

public class RevocationInfoChoices extends SetOf {
	protected Class getMemberClass()
	{
		return RevocationInfoChoice.class;
	}
}
