/*
 * Describes a curve's domain parameters as a six-member sequence: version, field, curve
 * coefficients, base point, order and an optional cofactor. The curve-based constructor derives
 * each nested part from the runtime curve, handing field encoding to FieldID and coefficients to
 * Curve. SubjectPublicKeyInfo and ECPrivateKey embed this structure.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class ECParameters extends Sequence {

	public ASN1Integer version;
	public FieldID fieldID;
	public Curve curve;
	public OctetString base;
	public ASN1Integer order;
	public ASN1Integer cofactor;
		
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		version = (ASN1Integer)v.elementAt(0);
		fieldID = (FieldID)v.elementAt(1);
		curve = (Curve)v.elementAt(2);
		base = (OctetString)v.elementAt(3);
		order = (ASN1Integer)v.elementAt(4);
		cofactor = (ASN1Integer)v.elementAt(5);
	}
	

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(6);
		v.addElement(version);
		v.addElement(fieldID);
		v.addElement(curve);
		v.addElement(base);
		v.addElement(order);
		v.addElement(cofactor);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ASN1Integer.class);
		st.addMember(FieldID.class);
		st.addMember(Curve.class);
		st.addMember(OctetString.class);
		st.addMember(ASN1Integer.class);
		st.addOptionalMember(ASN1Integer.class);
		return st;
	}

	public ECParameters() {
		super();
	}
	
	/**
	 * Sets version 1 and encodes the generator with its own toByteArray. It leaves cofactor null,
	 * which the template permits because that member is optional.
	 */
	public ECParameters(com.evvitec.ecc.Curve c) throws ASN1Exception {
		super();
		version = new ASN1Integer(1);
		fieldID = new FieldID(c.getField());
		curve = new Curve(c);
		base = new OctetString(c.getG().toByteArray());
		order = new ASN1Integer(c.getOrder());
	}

}
