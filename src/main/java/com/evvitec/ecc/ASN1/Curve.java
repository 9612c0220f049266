/*
 * Encodes the curve coefficients a and b as octet strings, plus an optional seed bit string, in
 * that member order for the template, setMembers and getMembers. Building from a
 * com.evvitec.ecc.Curve copies only a and b, so seed stays null unless it is set directly or
 * filled by decoding.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class Curve extends Sequence {

	public OctetString a;
	public OctetString b;
	public BitString seed;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		a = (OctetString)v.elementAt(0);
		b = (OctetString)v.elementAt(1);
		seed = (BitString)v.elementAt(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.addElement(a);
		v.addElement(b);
		v.addElement(seed);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(OctetString.class);
		st.addMember(OctetString.class);
		st.addOptionalMember(BitString.class);
		return st;
	}

	public Curve() {
		super();
	}
	
	public void init(com.evvitec.ecc.Curve c) {
		a = new OctetString(c.getA());
		b = new OctetString(c.getB());		
	}
	
	public Curve(com.evvitec.ecc.Curve c) {
		init(c);
	}


}
