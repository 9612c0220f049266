/*
 * Decodes and encodes one policy mapping as a plain SEQUENCE of two object identifiers, the
 * issuer's policy first and the subject's second.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * One member of PolicyMappings: issuerDomainPolicy and subjectDomainPolicy OIDs.
 */
public class PolicyMapping extends Sequence {

	public ObjectIdentifier issuerDomainPolicy;
	public ObjectIdentifier subjectDomainPolicy;

	/**
	 * Positions 0 and 1 must stay in the order the template lists its two required members.
	 */
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		issuerDomainPolicy = (ObjectIdentifier)v.get(0);
		subjectDomainPolicy = (ObjectIdentifier)v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(issuerDomainPolicy);
		v.add(subjectDomainPolicy);
		return v;
	}

	/**
	 * Neither member is tagged or optional, so the two identifiers are told apart only by their
	 * position.
	 */
	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		template.addMember(ObjectIdentifier.class);
		return template;
	}
}
