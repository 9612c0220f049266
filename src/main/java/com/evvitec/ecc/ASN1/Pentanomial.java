/*
 * Stores three integers k1, k2 and k3 as a sequence, in that order for the template, setMembers
 * and getMembers. CharacteristicTwo uses it in the five-exponent case, taking the values from an
 * exponent array.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class Pentanomial extends Sequence {

	public ASN1Integer k1;
	public ASN1Integer k2;
	public ASN1Integer k3;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		k1 = (ASN1Integer)v.elementAt(0);
		k2 = (ASN1Integer)v.elementAt(1);
		k3 = (ASN1Integer)v.elementAt(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.addElement(k1);
		v.addElement(k2);
		v.addElement(k3);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ASN1Integer.class);
		st.addMember(ASN1Integer.class);
		st.addMember(ASN1Integer.class);
		return st;
	}

	public Pentanomial() {
		super();
	}
	
	/**
	 * Reads indexes 1 to 3 and ignores the rest, so the array needs at least four entries. For
	 * {163, 7, 6, 3, 0}, it stores 7, 6 and 3.
	 */
	public Pentanomial( int[] coefficients ) {
		super();
		k1 = new ASN1Integer(coefficients[1]);
		k2 = new ASN1Integer(coefficients[2]);
		k3 = new ASN1Integer(coefficients[3]);
	}

}
