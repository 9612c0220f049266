/*
 * Holds the signed body of a PKCS#10 request: version, subject name, subject public key info and
 * attributes. getTemplate, setMembers and getMembers all keep these four in the same order.
 */
package com.evvitec.PKCS10;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS9.Attributes;
import com.evvitec.X509.Name;
import com.evvitec.X509.SubjectPublicKeyInfo;

import java.util.Vector;

public class CertificationRequestInfo extends Sequence {
	public ASN1Integer version;
	public Name subject;
	public SubjectPublicKeyInfo subjectPKInfo;
	public Attributes attributes;
	
	protected void setMembers(Vector V) throws ASN1Exception {
		version = (ASN1Integer)V.get(0);
		subject = (Name)V.get(1);
		subjectPKInfo = (SubjectPublicKeyInfo)V.get(2);
		attributes = (Attributes)V.get(3);
	}

	protected Vector getMembers() {
		Vector V = new Vector(4);
		
		V.add(version);
		V.add(subject);
		V.add(subjectPKInfo);
		V.add(attributes);
		
		return V;
	}
	
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ASN1Integer.class);
		T.addMember(Name.class);
		T.addMember(SubjectPublicKeyInfo.class);
		// The attributes member carries implicit tag [0], so when encoded its own tag is replaced
		// by the context tag rather than wrapped in it.
		T.addImplicitMember(Attributes.class, 0);
		
		return T;
	}
}
