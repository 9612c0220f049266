/*
 * Declares the X.509 PolicyInformation type as the member class of this ASN.1 sequence.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SequenceOf;
import com.evvitec.X509.PolicyInformation;

public class SequenceOfPolicyInformation extends SequenceOf {

	protected Class getMemberClass() {
		return PolicyInformation.class;
	}

}
