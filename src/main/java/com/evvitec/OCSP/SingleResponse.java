/*
 * Maps one per-certificate status entry of an OCSP response onto an ASN.1 sequence. getTemplate
 * lists the five members in order, and setMembers and getMembers move them into and out of a
 * Vector by the same positions, so all three methods must be edited together.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;

import java.util.Vector;

public class SingleResponse extends Sequence {
	public CertID certID;
	public CertStatus certStatus;
	public GeneralizedTime thisUpdate;
	
	// optional
	public GeneralizedTime nextUpdate;
	public Extensions singleExtensions;
		
	protected void setMembers(Vector V) throws ASN1Exception {
		certID = (CertID)V.get(0);
		certStatus = (CertStatus)V.get(1);
		thisUpdate = (GeneralizedTime)V.get(2);
		nextUpdate = (GeneralizedTime)V.get(3);
		singleExtensions = (Extensions)V.get(4);
	}
	
	protected Vector getMembers() {
		Vector V = new Vector(5);
		V.add(certID);
		V.add(certStatus);
		V.add(thisUpdate);
		V.add(nextUpdate);
		V.add(singleExtensions);
		
		return V;
	}
	
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		T.addMember(CertID.class);
		T.addMember(CertStatus.class);
		T.addMember(GeneralizedTime.class);
		// Context tags [0] and [1] on the two optional trailing members let a decoder tell which
		// one is present when only one of them appears.
		T.addExplicitOptionalMember(GeneralizedTime.class, 0);
		T.addExplicitOptionalMember(Extensions.class, 1);
		
		return T;
	}
}
