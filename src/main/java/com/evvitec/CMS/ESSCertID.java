/*
 * Identifies a certificate by a hash and an optional issuer-and-serial pair, and maps the two
 * fields to and from the member vector of Sequence.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class ESSCertID extends Sequence {
	public OctetString hash;

	public IssuerSerial issuerSerial;
	
	/**
	 * Positions follow getTemplate; issuerSerial is the second, optional member.
	 */
	protected void setMembers(Vector v) throws ASN1Exception {
		hash = (OctetString)v.get(0);
		issuerSerial = (IssuerSerial)v.get(1);
	}

	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(hash);
		// issuerSerial is placed at index 1 even when it is null.
		v.add(issuerSerial);
		return v;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(OctetString.class);
		template.addOptionalMember(IssuerSerial.class);
		return template;
	}

}
