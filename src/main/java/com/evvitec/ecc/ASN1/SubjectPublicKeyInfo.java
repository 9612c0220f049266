/*
 * Wraps an EC public key as an algorithm identifier plus the encoded point in a bit string. The
 * key constructor sets the identifier to id_ecPublicKey with full ECParameters from the key's
 * curve, so the encoding carries explicit domain parameters. ECPublicKey later uses those
 * parameters to rebuild the curve when decoding.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ecc.ECPublicKey;

import java.util.Vector;

public class SubjectPublicKeyInfo extends Sequence {
	
	public AlgorithmIdentifier algorithm;
	public BitString subjectPublicKey;
	
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		algorithm = (AlgorithmIdentifier)v.elementAt(0);
		subjectPublicKey = (BitString)v.elementAt(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.addElement(algorithm);
		v.addElement(subjectPublicKey);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate st = new SequenceTemplate();
		st.addMember(AlgorithmIdentifier.class);
		// The bit string is an optional member, so decoding may leave subjectPublicKey unset.
		st.addOptionalMember(BitString.class);
		return st;
	}

	public SubjectPublicKeyInfo(ECPublicKey key) throws ASN1Exception {
		super();
		this.algorithm = new AlgorithmIdentifier();
		algorithm.algorithm = new ObjectIdentifier(OIDs.id_ecPublicKey);
		algorithm.parameters = new AlgorithmIdentifierParameters( 
				new ECParameters( key.getCurve() ));
		subjectPublicKey = new BitString(key.getW().toByteArray(), 0);
	}
	
	public SubjectPublicKeyInfo() {
		super();
	}
	
}
