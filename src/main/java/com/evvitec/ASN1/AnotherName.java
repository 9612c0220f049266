/*
 * Maps a SEQUENCE of an object identifier and an explicitly tagged [0] value onto two fields.
 * getTemplate, getMembers and setMembers must all keep the same member order.
 */
package com.evvitec.ASN1;

import java.util.Vector;

public class AnotherName extends Sequence
{
	ObjectIdentifier typeID;
	Any value;
	
	protected Vector getMembers()
	{
		Vector v = new Vector(2);
		v.add(typeID);
		v.add(value);
		return v;
	}

	protected SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		template.addExplicitMember(Any.class, 0);
		return template;
	}

	protected void setMembers(Vector v) throws ASN1Exception
	{
		typeID = (ObjectIdentifier)v.get(0);
		value = (Any)v.get(1);
	}
	
}
