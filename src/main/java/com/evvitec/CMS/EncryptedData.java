/*
 * Models a CMS EncryptedData value: a version, the encrypted content info and an optional set of
 * unprotected attributes carried under implicit tag 1. The ASN.1 layer reaches the members through
 * setMembers, getMembers and getTemplate, which all list the three members in the same order.
 * encrypt and decrypt only forward to the EncryptedContentInfo member.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS9.Attributes;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EncryptedData extends Sequence {
	public ASN1Integer version;
	public EncryptedContentInfo	encryptedContentInfo;
	public Attributes unprotectedAttrs;
	
	/**
	 * Index 0 is the version, 1 the content info and 2 the attributes, matching getTemplate;
	 * reordering one without the other makes these casts fail.
	 */
	protected void setMembers(Vector v) throws ASN1Exception
	{
		version = (ASN1Integer) v.get(0);
		encryptedContentInfo = (EncryptedContentInfo) v.get(1);
		unprotectedAttrs = (Attributes) v.get(2);
	}
	
	protected Vector getMembers()
	{
		Vector v = new Vector(3);
		
		v.add(version);
		v.add(encryptedContentInfo);
		v.add(unprotectedAttrs);
		
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate template = new SequenceTemplate();
		
		template.addMember(ASN1Integer.class);
		template.addMember(EncryptedContentInfo.class);
		template.addImplicitOptionalMember(Attributes.class, 1);
		
		return template;
	}
	
	/**
	 * Creates the content info on first use and then delegates to it; version and unprotectedAttrs
	 * are not touched here.
	 */
	public void encrypt(byte[] key, String alg, AlgorithmParameterSpec params, byte[] data) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
	{
		if (encryptedContentInfo == null)
			encryptedContentInfo = new EncryptedContentInfo();
		
		encryptedContentInfo.encrypt(key, alg, params, data);
	}
	
	/**
	 * Throws NullPointerException if no content info was decoded or encrypted first; the password
	 * is passed straight through.
	 */
	public byte[] decrypt(String password) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception
	{
		return encryptedContentInfo.decrypt(password);
	}

}
