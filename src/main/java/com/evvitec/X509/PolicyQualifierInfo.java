/*
 * Holds one policy qualifier: an OID naming its kind, and a value whose type is chosen from that
 * OID through Qualifier.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class PolicyQualifierInfo extends Sequence {
	public ObjectIdentifier policyQualifierId;
	public Qualifier qualifier;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		policyQualifierId = (ObjectIdentifier) v.get(0);
		qualifier = (Qualifier) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(policyQualifierId);
		v.add(qualifier);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		// The value is read through Qualifier, whose template maps id_qt_cps to IA5String and
		// id_qt_unotice to UserNotice; the two members are exchanged at positions 0 and 1.
		template.addAnyDefinedByMember(Qualifier.class, 0x00);
		return template;
	}
}
