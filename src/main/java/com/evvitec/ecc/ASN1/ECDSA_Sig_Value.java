/*
 * Represents an ECDSA signature as a sequence of two integers. Index 0 is r and index 1 is s, in
 * the same fixed order for the template, setMembers and getMembers, so both sides of an encoding
 * agree on which value is which.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class ECDSA_Sig_Value extends Sequence {

	public ASN1Integer r;
	public ASN1Integer s;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		r = (ASN1Integer) v.elementAt(0);
		s = (ASN1Integer) v.elementAt(1);

	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.addElement(r);
		v.addElement(s);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ASN1Integer.class);
		st.addMember(ASN1Integer.class);
		return st;
	}

	

}
