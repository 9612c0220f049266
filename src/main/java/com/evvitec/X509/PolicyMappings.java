package com.evvitec.X509;

import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceOf;

/**
 * Elements are read as plain Sequence objects, so get returns each mapping pair untyped.
 */
public class PolicyMappings extends SequenceOf {

	public ObjectIdentifier issuerDomainPolicy;
	public ObjectIdentifier subjectDomainPolicy;

	@Override
	protected Class getMemberClass() {
		return Sequence.class;
	}

	public Sequence get(int index) {
		return (Sequence) V.get(index);
	}

	public void add(Sequence obj) {
		V.add(obj);
	}
}
