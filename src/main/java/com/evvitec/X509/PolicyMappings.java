/*
 * A sequence decoded into PolicyMapping elements; get casts entries of the inherited vector V and
 * add appends them without checks.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

/**
 * Elements are read as PolicyMapping pairs.
 */
public class PolicyMappings extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return PolicyMapping.class;
	}

	public PolicyMapping get(int index) {
		return (PolicyMapping) V.get(index);
	}

	public void add(PolicyMapping obj) {
		V.add(obj);
	}
}
