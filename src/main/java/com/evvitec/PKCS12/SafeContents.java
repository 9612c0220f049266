/*
 * Decodes and builds the SEQUENCE OF SafeBag that PFX walks, with each element read as a SafeBag
 * through getMemberClass.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.SequenceOf;

/**
 * SafeContents ::= SEQUENCE OF SafeBag
 */
public class SafeContents extends SequenceOf {

	protected Class getMemberClass()
	{
		return(SafeBag.class);
	}

	public SafeBag get(int idx)
	{
		return((SafeBag) V.get(idx));
	}
	
	public void add(SafeBag safeBag)
	{
		V.add(safeBag);
	}
}
