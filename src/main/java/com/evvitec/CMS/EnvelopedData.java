/*
 * Builds and opens a CMS EnvelopedData value for a single recipient. Content is encrypted with a
 * freshly generated symmetric key, and that key is encrypted with the recipient certificate's
 * public key inside a KeyTransRecipientInfo. setMembers, getMembers and getTemplate share one
 * fixed order of the five members, with originatorInfo and unprotectedAttrs optional under
 * implicit tags 0 and 1. The three encrypt overloads all end in the one that resets version and
 * recipients, and decrypt reverses that work with the recipient's private key.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS9.Attributes;
import com.evvitec.X509.X509Certificate;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class EnvelopedData extends Sequence {
	public ASN1Integer version;
	public OriginatorInfo originatorInfo;	// OPTIONAL
	public RecipientInfos recipientInfos;
	public EncryptedContentInfo encryptedContentInfo;
	public Attributes unprotectedAttrs;


	/**
	 * Positions 0 to 4 follow the order in getTemplate; changing one without the other makes these
	 * casts fail.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		version = (ASN1Integer) v.get(0);
		originatorInfo = (OriginatorInfo) v.get(1);
		recipientInfos = (RecipientInfos) v.get(2);
		encryptedContentInfo = (EncryptedContentInfo) v.get(3);
		unprotectedAttrs = (Attributes) v.get(4);
	}
	
	protected Vector getMembers()
	{
		Vector v = new Vector(5);
		
		v.add(version);
		v.add(originatorInfo);
		v.add(recipientInfos);
		v.add(encryptedContentInfo);
		v.add(unprotectedAttrs);
		
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		
		template.addMember(ASN1Integer.class);
		template.addImplicitOptionalMember(OriginatorInfo.class, 0);
		template.addMember(RecipientInfos.class);
		template.addMember(EncryptedContentInfo.class);
		template.addImplicitOptionalMember(Attributes.class, 1);
		
		return template;
	}
	
	/**
	 * Sets version to 0 and starts a new recipient list, so a second call keeps only the latest
	 * recipient; originatorInfo and unprotectedAttrs are left as they were.
	 */
	public void encrypt(X509Certificate cert, String contentEncryptionKeyGenerationAlg, String contentEncryptionAlg, String keyEncryptionAlg, byte[] content, ObjectIdentifier contentType) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception, InvalidParameterSpecException
	{
		version = new ASN1Integer(0);
		recipientInfos = new RecipientInfos();
		
		KeyGenerator keyGenerator = KeyGenerator.getInstance(contentEncryptionKeyGenerationAlg);
		// One content key is generated per call and used both for the recipient entry and for the
		// content, which is what lets decrypt recover the content from the unwrapped key.
		SecretKey contentEncryptionKey = keyGenerator.generateKey();
		KeyTransRecipientInfo ktri = KeyTransRecipientInfo.make(cert, keyEncryptionAlg, contentEncryptionKey);
		recipientInfos.add(ktri);
		encryptedContentInfo = EncryptedContentInfo.makeEncrypted(content, contentType, contentEncryptionAlg, contentEncryptionKey);	
	}

	/**
	 * Plain bytes are labelled with the pkcs7 data content type.
	 */
	public void encrypt(X509Certificate cert, String contentEncryptionKeyGenerationAlg, String contentEncryptionAlg, String keyEncryptionAlg, byte[] data) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception, InvalidParameterSpecException
	{
		encrypt(cert, contentEncryptionKeyGenerationAlg, contentEncryptionAlg, keyEncryptionAlg, data, new ObjectIdentifier(OIDs.pkcs7_data));
	}
	
	/**
	 * Encodes the SignedData first and labels the result with the signed-data content type, so the
	 * envelope holds the encoding rather than the object.
	 */
	public void encrypt(X509Certificate cert, String contentEncryptionKeyGenerationAlg, String contentEncryptionAlg, String keyEncryptionAlg, SignedData signedData) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception, InvalidParameterSpecException
	{
		encrypt(cert, contentEncryptionKeyGenerationAlg, contentEncryptionAlg, keyEncryptionAlg, signedData.encode(), new ObjectIdentifier(OIDs.pkcs7_signedData));
	}
	
	/**
	 * Unwraps the content key with the private key, then decrypts the content with those raw key
	 * bytes; a null recipient list, or any count other than one, gives IllegalStateException.
	 */
	public byte[] decrypt(PrivateKey key) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception
	{
		if ((recipientInfos != null)  && (recipientInfos.size() == 1)) {
			RecipientInfo recipientInfo = recipientInfos.get(0);
			
			// Compares exact runtime classes, so a subclass of KeyTransRecipientInfo is rejected
			// as well.
			if (recipientInfo.getValue().getClass() != KeyTransRecipientInfo.class)
				throw new IllegalStateException("This method only supports RecipientInfo of type KeyTransrecipientInfo");
			
			KeyTransRecipientInfo ktri = recipientInfo.ktri;
			byte[] contentEncryptionKeyValue = ktri.decryptContentEncryptionKey(key);
			return encryptedContentInfo.decrypt(contentEncryptionKeyValue);
		}
		else
			throw new IllegalStateException("This method expects exactly one RecipientInfo");
	}
	
}
