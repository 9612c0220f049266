/*
 * Declares ESSCertID as the member class of this ASN.1 sequence.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SequenceOf;

public class SequenceOfESSCertID extends SequenceOf {
	protected Class getMemberClass()
	{
		return ESSCertID.class;
	}
}
