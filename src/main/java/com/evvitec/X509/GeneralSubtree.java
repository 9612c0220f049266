/*
 * Holds one name-constraint subtree: a base GeneralName plus optional minimum and maximum
 * integers, exchanged with the template at positions 0, 1 and 2.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class GeneralSubtree extends Sequence {
	public GeneralName base;
	public ASN1Integer minimum;
	public ASN1Integer maximum;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		base = (GeneralName) v.get(0);
		minimum = (ASN1Integer) v.get(1);
		maximum = (ASN1Integer) v.get(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(base);
		v.add(minimum);
		v.add(maximum);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(GeneralName.class);
		// minimum carries implicit tag [0] and defaults to 0, so an encoding that omits it still
		// describes a minimum of zero.
		template.addDefaultImplicitMember(new ASN1Integer(0), 0x00);
		// maximum, tag [1], has no default and may be absent.
		template.addImplicitOptionalMember(ASN1Integer.class, 0x01);
		return template;
	}
}
