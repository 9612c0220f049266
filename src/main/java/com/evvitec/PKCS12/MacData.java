/*
 * Holds the password MAC that protects PKCS#12 data: a DigestInfo with the MAC value, a salt and
 * an iteration count. mac fills these from a fresh random salt and stores the HMAC result. verify
 * recomputes the HMAC from the stored salt and count and throws ASN1Exception on mismatch. Both go
 * through calculateMac, which derives the HMAC key from the password.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CMS.DigestInfo;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashType;
import com.evvitec.crypto.hash.HmacMech;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.util.ByteArray;

import java.security.SecureRandom;
import java.util.Vector;

public class MacData extends Sequence {
	public DigestInfo mac;
	public OctetString macSalt;
	public ASN1Integer iterations;

	protected void setMembers(Vector V) throws ASN1Exception {
		mac = (DigestInfo)V.get(0);
		macSalt = (OctetString)V.get(1);
		iterations = (ASN1Integer)V.get(2);
	}

	protected Vector getMembers() {
		Vector V = new Vector(3);
		
		V.add(mac);
		V.add(macSalt);
		V.add(iterations);
		
		return V;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();

		T.addMember(DigestInfo.class);
		T.addMember(OctetString.class);
		// iterations optional, defaults to 1
		T.addDefaultMember(new ASN1Integer(1));
		
		return T;
	}
	
	/**
	 * Only SHA-1 is accepted, and keyLength 20 matches the SHA-1 output size. Purpose ID 3 is the
	 * PKCS#12 diversifier for MAC keys, so this key is derived differently from the encryption key
	 * and IV that use IDs 1 and 2.
	 */
	protected byte[] calculateMac(byte[] data, String password) throws ASN1Exception, HashException {
		byte[] key;
		int keyLength = 0;

		if(mac.digestAlgorithm.algorithm.equals(OIDs.id_oiw_sha1)) {
			keyLength = 20;
		} else {
			throw new ASN1Exception("PKCS#12 MacData only supports HMAC SHA-1");
		}

		key = PBKDFsha.PBKDF(
				password,
				macSalt.value,
				3,
				iterations.getInteger(),
				keyLength);

		return HmacMech.hmac_mes(HashType.SHA, key, data, data.length);
	}
	
	public void mac(byte[] data, String password, SecureRandom rand, int iterations) throws ASN1Exception, HashException {
		// mac must already hold a DigestInfo. Its algorithm, macSalt and iterations are set before
		// calculateMac because that method reads those fields.
		mac.digestAlgorithm = new AlgorithmIdentifier();
		mac.digestAlgorithm.setAlgorithm("SHA1");
		
		byte[] salt = rand.generateSeed(20);
		macSalt = new OctetString(salt);
		this.iterations = new ASN1Integer(iterations);
		
		byte[] calculatedMac = calculateMac(data, password);
		
		mac.digest = new OctetString(calculatedMac);
	}
	
	public void verify(byte[] data, String password) throws ASN1Exception, HashException {
		byte[] calculatedMac;
		
		calculatedMac = calculateMac(data, password);
		
		// A wrong password and altered data both surface as this same exception.
		if(!ByteArray.equals(mac.digest.value, calculatedMac)) {
			throw new ASN1Exception("HMAC verification failed");
		}
	}
}
