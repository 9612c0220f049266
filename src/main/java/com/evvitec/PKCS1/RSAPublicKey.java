/*
 * Holds an RSA public key as a two-integer sequence, modulus then public exponent. The template,
 * setMembers and getMembers all use that one order, so index 0 is the modulus.
 */
package com.evvitec.PKCS1;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class RSAPublicKey extends Sequence {
	public ASN1Integer modulus;
	public ASN1Integer publicExponent;
	
	protected void setMembers(Vector V) throws ASN1Exception {
        modulus = (ASN1Integer)V.get(0);
        publicExponent = (ASN1Integer)V.get(1);
	}

	protected Vector getMembers() {
        Vector V = new Vector(2);

        V.add(modulus);
        V.add(publicExponent);
        
        return V;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ASN1Integer.class);
		T.addMember(ASN1Integer.class);
		
		return T;
	}
}
