/*
 * A sequence whose elements decode as GeneralSubtree; it adds no accessors.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class GeneralSubtrees extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return GeneralSubtree.class;
	}

}
