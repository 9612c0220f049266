/*
 * Holds a PKCS#12 certificate bag: an OID naming the certificate kind, followed by the value it
 * selects. Both appear in the same order in all three methods.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

public class CertBag extends Sequence {
	public ObjectIdentifier certId;
	public CertValue certValue;

	protected void setMembers(Vector V) throws ASN1Exception {
		certId = (ObjectIdentifier)V.get(0);
		certValue = (CertValue)V.get(1);
	}

	protected Vector getMembers() {
		Vector V = new Vector(2);
		
		V.add(certId);
		V.add(certValue);
		
		return V;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ObjectIdentifier.class);
		// certValue is tagged [0] and its type is selected by certId
		SequenceTemplateMember m = new SequenceTemplateMember(CertValue.class, 0, true);
		// 0 is the position of certId in this template, the member whose OID chooses the CertValue
		// type.
		m.setAnyDefinedBy(0);
		T.addMember(m);
		
		return T;
	}
}
