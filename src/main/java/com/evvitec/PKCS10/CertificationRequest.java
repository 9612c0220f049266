/*
 * Represents a PKCS#10 certificate request as a three-member sequence: the request info that is
 * signed, the signature algorithm, and the signature bits. The three methods share one member
 * order, which must match the Vector indices.
 */
package com.evvitec.PKCS10;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class CertificationRequest extends Sequence {
	public CertificationRequestInfo certificationRequestInfo;
	public AlgorithmIdentifier signatureAlgorithm;
	public BitString signature;
	
	protected void setMembers(Vector V) throws ASN1Exception {
		certificationRequestInfo = (CertificationRequestInfo)V.get(0);
		signatureAlgorithm = (AlgorithmIdentifier)V.get(1);
		signature = (BitString)V.get(2);
	}

	protected Vector getMembers() {
		Vector V = new Vector(3);
		V.add(certificationRequestInfo);
		V.add(signatureAlgorithm);
		V.add(signature);
		
		return V;
	}
	
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		// No member here is tagged or optional, so decoding expects all three in exactly this
		// order.
		T.addMember(CertificationRequestInfo.class);
		T.addMember(AlgorithmIdentifier.class);
		T.addMember(BitString.class);
		
		return T;
	}
}
