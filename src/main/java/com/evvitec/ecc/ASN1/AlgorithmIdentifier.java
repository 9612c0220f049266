/*
 * Models an algorithm identifier as a two-member ASN.1 sequence: an object identifier, then
 * parameters whose concrete type is chosen by that identifier. The template drives decoding,
 * setMembers unpacks the decoded members, and getMembers packs them for encoding, all in the same
 * order.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

public class AlgorithmIdentifier extends Sequence {

	public ObjectIdentifier algorithm;
	public AlgorithmIdentifierParameters parameters;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		algorithm = (ObjectIdentifier) v.elementAt(0);
		parameters = (AlgorithmIdentifierParameters)v.elementAt(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.addElement(algorithm);
		v.addElement(parameters);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ObjectIdentifier.class);
		// The parameters' type is resolved from the member at index 0, so the member order here
		// must stay in step with setMembers and getMembers.
		SequenceTemplateMember ad = new SequenceTemplateMember(AlgorithmIdentifierParameters.class, true);
		ad.setAnyDefinedBy(0); // index of the algorithm field
		st.addMember(ad);
		return st;
	}

	

}
