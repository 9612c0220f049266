/*
 * Holds an encrypted private key as an algorithm identifier followed by a ciphertext octet string,
 * and recovers the key from a password. The template, setMembers and getMembers share one position
 * order: algorithm first, data second. getPrivateKey hands the password and ciphertext bytes to
 * the algorithm identifier's decrypt. It then decodes the resulting bytes as a PrivateKeyInfo and
 * lets that object build the Java key.
 */
package com.evvitec.PKCS8;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedPrivateKeyInfo extends Sequence {
	public AlgorithmIdentifier encryptionAlgorithm;
	public OctetString encryptedData;
	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		encryptionAlgorithm = (AlgorithmIdentifier) v.get(0);
		encryptedData = (OctetString) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(encryptionAlgorithm);
		v.add(encryptedData);
		return v;
	}

	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(AlgorithmIdentifier.class);
		template.addMember(OctetString.class);
		return template;
	}
	
	public PrivateKey getPrivateKey(String password) throws InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception {
		// Both fields must already be set, from decoding or direct assignment, because they are
		// dereferenced here without a null check.
		byte[] privateKeyInfoValue =  encryptionAlgorithm.decrypt(password, encryptedData.value);
		PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo();
		privateKeyInfo.decode(privateKeyInfoValue);
		return privateKeyInfo.getPrivateKey();
	}
}
