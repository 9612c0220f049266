/*
 * Carries one recipient's copy of the content-encryption key, encrypted with the recipient's
 * public key, together with the recipient's identity and the key-encryption algorithm. make builds
 * an entry from a certificate and a secret key. decryptContentEncryptionKey reverses it with the
 * matching private key and returns the raw key bytes. The four members keep one order across
 * setMembers, getMembers and getTemplate.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ASN1Null;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.X509Certificate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class KeyTransRecipientInfo extends Sequence {
	public ASN1Integer version;
	public RecipientIdentifier rid;
	public AlgorithmIdentifier keyEncryptionAlgorithm;
	public OctetString encryptedKey;

	protected void setMembers(Vector v) throws ASN1Exception
	{
		version = (ASN1Integer) v.get(0);
		rid = (RecipientIdentifier) v.get(1);
		keyEncryptionAlgorithm = (AlgorithmIdentifier) v.get(2);
		encryptedKey = (OctetString) v.get(3);
	}
	
	protected Vector getMembers()
	{
		Vector v = new Vector(4);
		
		v.add(version);
		v.add(rid);
		v.add(keyEncryptionAlgorithm);
		v.add(encryptedKey);
		
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		
		template.addMember(ASN1Integer.class);
		template.addMember(RecipientIdentifier.class);
		template.addMember(AlgorithmIdentifier.class);
		template.addMember(OctetString.class);
		
		return template;
	}

	/**
	 * The cipher transformation comes from the stored algorithm identifier, so the result depends
	 * on what keyEncryptionAlgorithm held; a key or ciphertext that does not match surfaces as one
	 * of the declared javax.crypto exceptions.
	 */
	public byte[] decryptContentEncryptionKey(PrivateKey key) throws InvalidKeyException, ASN1Exception, NoSuchAlgorithmException, NoSuchPaddingException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
	{
		// Getting the parts from the KTRI
		String keyEncryptionAlg = keyEncryptionAlgorithm.toAlgString();
		
		Cipher keyEncryptionCipher = Cipher.getInstance(keyEncryptionAlg);
		keyEncryptionCipher.init(Cipher.DECRYPT_MODE, key);
		
		// Returns the decrypted key bytes, which EnvelopedData.decrypt passes on to the content
		// info.
		return keyEncryptionCipher.doFinal(encryptedKey.value);
	}
	
	/**
	 * Encrypts the key's encoded bytes with the certificate's public key under keyEncryptionAlg,
	 * then records version 0, a recipient id taken from the same certificate, and the ciphertext.
	 */
	static public KeyTransRecipientInfo make(X509Certificate cert, String keyEncryptionAlg, SecretKey contentEncryptionKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, ASN1Exception
	{
		PublicKey publicKey = cert.getPublicKey();
		
		Cipher keyEncryptionCipher = Cipher.getInstance(keyEncryptionAlg);
		keyEncryptionCipher.init(Cipher.ENCRYPT_MODE, publicKey);
		
		byte[] encryptedContentEncryptionKey = keyEncryptionCipher.doFinal(contentEncryptionKey.getEncoded());
		
		KeyTransRecipientInfo ktri = new KeyTransRecipientInfo();
				
		ktri.version = new ASN1Integer(0);
		// Uses the issuer-and-serial alternative of the choice, leaving subjectKeyIdentifier null.
		ktri.rid = new RecipientIdentifier(IssuerAndSerialNumber.fromCertificate(cert));
		ktri.keyEncryptionAlgorithm = AlgorithmIdentifier.makeAlgorithm(OIDs.rsaEncryption, new ASN1Null());
		ktri.encryptedKey = new OctetString(encryptedContentEncryptionKey);
		
		return ktri;
	}

}
