/*
 * Pairs a digest algorithm identifier with the digest bytes as a two-member sequence, and copies
 * them between its fields and the member vector of Sequence in template order.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class DigestInfo extends Sequence {
	// AlgorithmIdentifier.
    public AlgorithmIdentifier digestAlgorithm;
	// OCTET STRING
    public OctetString digest;

	/**
	 * Positions follow getTemplate: index 0 is the algorithm and index 1 the digest octets.
	 */
	protected void setMembers(Vector v) throws ASN1Exception {
		digestAlgorithm = (AlgorithmIdentifier) v.get(0);
		digest = (OctetString)v.get(1);
	}

	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(digestAlgorithm);
		v.add(digest);
		return v;
	}


	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(AlgorithmIdentifier.class);
		template.addMember(OctetString.class);
		return template;
	}

}
