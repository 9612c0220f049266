/*
 * Models a two-member ASN.1 sequence of a salt octet string followed by an iteration count
 * integer. The template, setMembers and getMembers all rely on the same position order, salt first
 * and count second, so changing one of them means changing all three.
 */
package com.evvitec.PKCS5;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class PBEParameter extends Sequence {
	public OctetString salt;
	public ASN1Integer iterations;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		salt = (OctetString) v.get(0);
		iterations = (ASN1Integer) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(salt);
		v.add(iterations);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(OctetString.class);
		template.addMember(ASN1Integer.class);
		return template;
	}		
}
