/*
 * Holds a public key as an algorithm identifier plus the encoded key bits, and turns it into a
 * Java PublicKey. getKey handles RSA only. It decodes the bit string's bytes as a PKCS1
 * RSAPublicKey, builds an RSAPublicKeySpec from the modulus and exponent, and has the platform
 * KeyFactory create the key.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS1.RSAPublicKey;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

public class SubjectPublicKeyInfo extends Sequence {
	public AlgorithmIdentifier algorithm;
	public BitString subjectPublicKey;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		algorithm = (AlgorithmIdentifier) v.get(0);
		subjectPublicKey = (BitString) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(algorithm);
		v.add(subjectPublicKey);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(AlgorithmIdentifier.class);
		template.addOptionalMember(BitString.class);
		return template;
	}

	public PublicKey getKey() throws ASN1Exception {
		// Only the rsaEncryption OID is handled; any other algorithm falls to the else branch and
		// throws ASN1Exception naming the OID.
		if (algorithm.algorithm.equals(OIDs.rsaEncryption)) {
			RSAPublicKey ASN1Key = new RSAPublicKey();
			// The BIT STRING content is itself a DER RSAPublicKey, so it is decoded a second time.
			ASN1Key.decode(subjectPublicKey.getAsByteString());
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(ASN1Key.modulus.getBigInteger(), ASN1Key.publicExponent.getBigInteger());

			PublicKey key;
			try {
				key = KeyFactory.getInstance("RSA").generatePublic(keySpec);
			} catch (InvalidKeySpecException e) {
				throw new RuntimeException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
			return key;
		} else
			throw new ASN1Exception("Unknown keytype (" + algorithm.algorithm + ")");
	}
}
