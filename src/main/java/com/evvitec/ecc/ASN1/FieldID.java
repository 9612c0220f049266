/*
 * Identifies the underlying field as a sequence of a field type identifier and parameters whose
 * type is resolved from it at index 0. init checks the runtime field class. A gf2 field becomes
 * characteristic_two_field with a nested CharacteristicTwo, a gfp field becomes prime_field with
 * its p as an integer, and any other field throws ASN1Exception.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ecc.Field;

import java.util.Vector;

public class FieldID extends Sequence {

	public ObjectIdentifier fieldType;
	public FieldType parameters;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		fieldType = (ObjectIdentifier)v.elementAt(0);
		parameters = (FieldType)v.elementAt(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.addElement(fieldType);
		v.addElement(parameters);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(ObjectIdentifier.class);
		st.addAnyDefinedByMember(FieldType.class, 0);
		return st;
	}
	
	public FieldID() {
		super();
	}
	
	/**
	 * Builds from an identifier and value already in hand. The parameters' selector is set to
	 * fieldType, so encoding and later decoding agree on the value's type.
	 */
	public FieldID(ObjectIdentifier fieldType, ASN1Object value ) 
		throws ASN1Exception
	{
		super();
		this.fieldType = fieldType;
		parameters = new FieldType();
		parameters.setAnyDefinedBy(fieldType);
		parameters.value = value;
	}
	
	public void init(Field f) throws ASN1Exception {
		if ( f instanceof com.evvitec.ecc.gf2.Field ) {
			fieldType = new ObjectIdentifier(OIDs.characteristic_two_field);
			CharacteristicTwo characteristicTwo = new CharacteristicTwo(
					(com.evvitec.ecc.gf2.Field)f);
			parameters = new FieldType(characteristicTwo);
		}
		else
		if ( f instanceof com.evvitec.ecc.gfp.Field ) {
			fieldType = new ObjectIdentifier(OIDs.prime_field);
			parameters = new FieldType(
					new ASN1Integer(((com.evvitec.ecc.gfp.Field)f).getp()));
		}
		else throw new ASN1Exception("Unsupported curve type");
	}
	
	public FieldID( Field field ) throws ASN1Exception {
		init(field);
	}

}
