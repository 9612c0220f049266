package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

// PolicyQualifierInfos  ::=  SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo

public class PolicyQualifierInfos extends SequenceOf {
	/**
	 * Every element is decoded and encoded as a PolicyQualifierInfo.
	 */
	@Override
	protected Class getMemberClass() {
		return PolicyQualifierInfo.class;
	}
}
