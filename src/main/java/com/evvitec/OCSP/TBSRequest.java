/*
 * Holds the to-be-signed body of an OCSP request as an ASN.1 sequence of four members.
 * getTemplate, setMembers and getMembers all keep them in the same order, so Vector index i is
 * template entry i.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;
import com.evvitec.X509.GeneralName;

import java.util.Vector;

public class TBSRequest extends Sequence {
	// default(v1)
	public ASN1Integer version;
	
	// optional
	public GeneralName requestorName;
	public SORequest requestList;

	// optional
	public Extensions requestExtensions;
		
	protected void setMembers(Vector V) throws ASN1Exception {
		version =  (ASN1Integer)V.get(0);
		requestorName = (GeneralName)V.get(1);
		requestList = (SORequest)V.get(2);
		requestExtensions = (Extensions)V.get(3);
	}
	
	protected Vector getMembers() {
		Vector V = new Vector(4);
		V.add(version);
		V.add(requestorName);
		V.add(requestList);
		V.add(requestExtensions);
		
		return V;
	}
	
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		// ASN1Integer 0 is the default version, carried under explicit tag [0]. Tags [1] and [2]
		// below keep the optional members apart from it and from each other.
		T.addDefaultExplicitMember(new ASN1Integer(0), 0);
		T.addExplicitOptionalMember(GeneralName.class, 1);
		T.addMember(SORequest.class);
		T.addExplicitOptionalMember(Extensions.class, 2);
		
		return T;
	}
}
