/*
 * Wraps a private key as a sequence of version, algorithm identifier and key bytes, and converts
 * between that sequence and Java key objects. Only RSA is handled in either direction. Reading
 * compares the algorithm OID with rsaEncryption, decodes the inner bytes as an RSAPrivateKey and
 * asks that object for a private or public key. Writing encodes a JCA RSA key into the octet
 * string. Any other algorithm or key type raises ASN1Exception.
 */
package com.evvitec.PKCS8;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS1.RSAPrivateKey;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

public class PrivateKeyInfo extends Sequence {
	public ASN1Integer version;
	public AlgorithmIdentifier privateKeyAlgorithm;
	public OctetString privateKey;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		version = (ASN1Integer) v.get(0);
		privateKeyAlgorithm = (AlgorithmIdentifier) v.get(1);
		privateKey = (OctetString) v.get(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(version);
		v.add(privateKeyAlgorithm);
		v.add(privateKey);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ASN1Integer.class);
		template.addMember(AlgorithmIdentifier.class);
		template.addMember(OctetString.class);
		return template;
	}

	public PrivateKey getPrivateKey() throws InvalidKeySpecException, NoSuchAlgorithmException, ASN1Exception {
		// The inner RSA structure is decoded again on every call, and privateKeyAlgorithm and
		// privateKey must both be non-null before it.
		if (privateKeyAlgorithm.algorithm.equals(OIDs.rsaEncryption)) {
			RSAPrivateKey rsaPrivateKey = new RSAPrivateKey();
			rsaPrivateKey.decode(privateKey.value);			
			return rsaPrivateKey.getPrivateKey();
		} else throw new ASN1Exception("Unknown privateKeyAlgorithm : " + privateKeyAlgorithm.toString());
	}
	public PublicKey getPublicKey() throws InvalidKeySpecException, NoSuchAlgorithmException, ASN1Exception {
		if (privateKeyAlgorithm.algorithm.equals(OIDs.rsaEncryption)) {
			RSAPrivateKey rsaPrivateKey = new RSAPrivateKey();
			rsaPrivateKey.decode(privateKey.value);			
			// A PKCS #1 RSA private key structure carries the modulus and public exponent, which
			// is why a public key can be obtained from the private-key bytes.
			return rsaPrivateKey.getPublicKey();
		} else throw new ASN1Exception("Unknown privateKeyAlgorithm : " + privateKeyAlgorithm.toString());
	}
	
	public void setPrivateKey(PrivateKey obj) throws InvalidKeySpecException, NoSuchAlgorithmException, ASN1Exception {
		// A non-RSA key throws before any field is touched, so the object keeps its previous
		// state; for RSA, both the algorithm and the key bytes are replaced.
		if (obj instanceof java.security.interfaces.RSAPrivateKey) {
			// An existing version, decoded or set by a caller, is kept; only a missing one
			// defaults to 0.
			if (version == null) version = new ASN1Integer(0);
			java.security.interfaces.RSAPrivateKey rsaPrivateKey = (java.security.interfaces.RSAPrivateKey) obj; 
			privateKeyAlgorithm = AlgorithmIdentifier.makeAlgorithm("RSA");
			privateKey = new OctetString(RSAPrivateKey.makeFromPrivateKey(rsaPrivateKey).encode());
		} else throw new ASN1Exception("Unsupported keytype");
	}
	
	public static PrivateKeyInfo makeFromPrivateKey(PrivateKey obj) throws InvalidKeySpecException, NoSuchAlgorithmException, ASN1Exception {
		PrivateKeyInfo res = new PrivateKeyInfo();
		res.setPrivateKey(obj);
		return res;
	}
	
}
