/*
 * A sequence of the three DSA domain integers p, q and g; the parameter table uses it for id_dsa.
 */
package com.evvitec.misc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class DSSParms extends Sequence {

	public ASN1Integer p;
	public ASN1Integer q;
	public ASN1Integer g;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		int i=0;
		p = (ASN1Integer)v.get(i++);
		q = (ASN1Integer)v.get(i++);
		g = (ASN1Integer)v.get(i++);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(p);
		v.add(q);
		v.add(g);
		return v;
	}
	
	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ASN1Integer.class);
		template.addMember(ASN1Integer.class);
		template.addMember(ASN1Integer.class);
		return template;
	} 

}
