/*
 * Holds one certificate policy: its required OID and an optional list of qualifiers. getMembers
 * and setMembers use positions 0 and 1 in template order.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class PolicyInformation extends Sequence {

	public ObjectIdentifier policyIdentifier;
	public PolicyQualifierInfos policyQualifiers;

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(policyIdentifier);
		v.add(policyQualifiers);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		// The qualifier list is untagged and optional, so it is recognised only by its place after
		// the OID; policyQualifiers may be null.
		template.addOptionalMember(PolicyQualifierInfos.class);
		return template;
	}

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		policyIdentifier = (ObjectIdentifier) v.get(0);
		policyQualifiers = (PolicyQualifierInfos) v.get(1);

	}

}
