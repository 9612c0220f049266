/*
 * A sequence whose elements decode as AccessDescription; it adds no accessors.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class SubjectInfoAccessSyntax extends SequenceOf {
	@Override
	protected Class getMemberClass() {        
		return AccessDescription.class;
	}
}
