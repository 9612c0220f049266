/*
 * A sequence whose every element decodes as an ASN1Integer, as used for notice numbers.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.SequenceOf;

/*
 * SEQUENCE SIZE (1..MAX) OF INTEGER
 *
 */
public class SequenceOfInteger extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return ASN1Integer.class;
	}

}
