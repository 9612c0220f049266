/*
 * Represents one attribute as an object identifier paired with a set of values whose concrete
 * class is looked up from that identifier in AttributeValues. The constructor builds that pairing
 * for a single value. The no-argument constructor leaves both fields null, to be filled by
 * decoding or assignment.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SetOf;

import java.util.Vector;

public class Attribute extends Sequence {
	public ObjectIdentifier attrType; 
	public AttributeValues attrValues;
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		attrType = (ObjectIdentifier)v.get(0);
		attrValues = (AttributeValues)v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(attrType);
		v.add(attrValues);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		template.addAnyDefinedByMember(AttributeValues.class,0);
		return template;
	}

	public Attribute() {		
	}
	
	public Attribute(ObjectIdentifier obj, ASN1Object value) throws ASN1Exception {		
		attrType = obj;
		attrValues = new AttributeValues();
		attrValues.setAnyDefinedBy(obj);
		// The class chosen by setAnyDefinedBy must be a SetOf for the value to be stored;
		// otherwise the exception is raised. The given value becomes the set's only member.
		if (attrValues.value instanceof SetOf) {
			((SetOf)attrValues.value).add(value);
		} else throw new ASN1Exception("AttributeValues was not SetOf");
	}
}
