/*
 * Builds the PKCS#12 list of ContentInfo entries that holds keys and certificates. Every add
 * overload ends in add(ContentInfo), which appends to the inherited vector V. A SafeContents is
 * stored either in the clear as pkcs7_data around its encoding, or encrypted with a
 * password-derived key as pkcs7_encryptedData. The private key and certificate overloads each wrap
 * their item in a single SafeBag inside a new SafeContents and take the encrypted path. An already
 * encrypted private key takes the clear path.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.SequenceOf;
import com.evvitec.CMS.Content;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.EncryptedContentInfo;
import com.evvitec.CMS.EncryptedData;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.X509.X509Certificate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticatedSafe extends SequenceOf {	

	/**
	 * Names ContentInfo as the element type, the same class that get casts each element to.
	 */
	protected Class getMemberClass()
	{
		return(ContentInfo.class);
	}

	/**
	 * An index out of range throws from the Vector. An element of another type fails the cast with
	 * ClassCastException.
	 */
	public ContentInfo get(int idx)
	{
		return((ContentInfo) V.get(idx));
	}
	
	public void add(ContentInfo content)
	{
		V.add(content);
	}
	
	/**
	 * The SafeContents encoding is wrapped in an OctetString with no encryption, so everything
	 * inside is stored as given.
	 */
	public void add(SafeContents safeContents) throws ASN1Exception
	{
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.contentType = new ObjectIdentifier();
		contentInfo.content = new Content();
		contentInfo.content.value = new OctetString(safeContents.encode());
		contentInfo.contentType = new ObjectIdentifier(OIDs.pkcs7_data);
		
		add(contentInfo);
	}
	
	/**
	 * Each call draws a fresh 20-byte salt and derives key and IV from password (formatted
	 * PKCS#12 password bytes) and pbeIterations. symmetricCipherAlgorithm is "DESede"
	 * (pbeWithSHAAnd3-KeyTripleDES-CBC) or "RC2" (pbeWithSHAAnd40BitRC2-CBC). The encoded
	 * SafeContents is encrypted in CBC mode and labelled pkcs7_encryptedData.
	 */
	public void add(SafeContents safeContents, byte[] password, String symmetricCipherAlgorithm, int pbeIterations, SecureRandom random) throws InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception
	{
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.contentType = new ObjectIdentifier();
		
		byte[] pbeAlgorithm;
		int keyLength;
		// Key length is given in bytes: 24 for three-key triple DES and 5 for 40-bit RC2. Any
		// other name throws before a salt is drawn.
		if ("DESede".equals(symmetricCipherAlgorithm)) {
			pbeAlgorithm = OIDs.pbeWithSHAAnd3_KeyTripleDES_CBC;
			keyLength = 24;
		} else if ("RC2".equals(symmetricCipherAlgorithm)) {
			pbeAlgorithm = OIDs.pbeWithSHAAnd40BitRC2_CBC;
			keyLength = 5;
		} else throw new NoSuchAlgorithmException("No PKCS#12 PBE algorithm for " + symmetricCipherAlgorithm);
		byte[] salt = random.generateSeed(20);
		// Purpose IDs 1 and 2 are the PKCS#12 diversifiers for key and IV, so the same password
		// and salt yield different bytes for each. The IV is 8 bytes, the block size of both
		// ciphers.
		byte[] key = PBKDFsha.PBKDF(password, salt, 1, pbeIterations, keyLength);
		byte[] iv = PBKDFsha.PBKDF(password, salt, 2, pbeIterations, 8);
		SecretKeySpec secretKey = new SecretKeySpec(key, symmetricCipherAlgorithm);
		Cipher cipher = Cipher.getInstance(symmetricCipherAlgorithm + "/CBC/PKCS5Padding");
		// keyLength 5 marks RC2, whose parameter spec also fixes 40 effective key bits. Triple DES
		// needs only the IV.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, keyLength == 5 ? new RC2ParameterSpec(40, iv) : new IvParameterSpec(iv));
		EncryptedData encryptedData = new EncryptedData();
		encryptedData.version = new ASN1Integer(0);
		encryptedData.encryptedContentInfo = new EncryptedContentInfo();
		encryptedData.encryptedContentInfo.contentType = new ObjectIdentifier(OIDs.pkcs7_data);
		// Storing the salt and iteration count in the algorithm parameters lets a reader re-derive
		// the same key and IV from the password.
		encryptedData.encryptedContentInfo.contentEncryptionAlgorithmIdentifier = AlgorithmIdentifier.makeAlgorithm(pbeAlgorithm, new PKCS12PbeParams(salt, pbeIterations));
		encryptedData.encryptedContentInfo.encrypt(secretKey, cipher, safeContents.encode());
		
		contentInfo.content = new Content();
		contentInfo.content.value = encryptedData;
		contentInfo.contentType = new ObjectIdentifier(OIDs.pkcs7_encryptedData);
		
		add(contentInfo);
	}
	
	/**
	 * The private key goes into one SafeBag in a new SafeContents, so each call adds exactly one
	 * encrypted ContentInfo holding one key.
	 */
	public void add(PrivateKeyInfo privateKeyInfo, byte[] password, String symmetricCipherAlgorithm, int pbeIterations, SecureRandom random) throws ASN1Exception, InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
	{
		SafeContents safeContents = new SafeContents();
		SafeBag safeBag = new SafeBag();
		safeBag.set(privateKeyInfo);
		safeContents.add(safeBag);
		
		add(safeContents, password, symmetricCipherAlgorithm, pbeIterations, random);
	}
	
	/**
	 * The key is already encrypted, so its SafeContents is added in the clear as pkcs7_data and
	 * needs no password.
	 */
	public void add(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo) throws ASN1Exception
	{
		SafeContents safeContents = new SafeContents();
		SafeBag safeBag = new SafeBag();
		safeBag.set(encryptedPrivateKeyInfo);
		safeContents.add(safeBag);
		
		add(safeContents);
	}
	
	/**
	 * Works like the private key overload: one certificate per SafeContents, encrypted as a
	 * separate ContentInfo.
	 */
	public void add(X509Certificate cert, byte[] password, String symmetricCipherAlgorithm, int pbeIterations, SecureRandom random) throws InvalidKeyException, NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception
	{
		SafeContents safeContents = new SafeContents();
		SafeBag safeBag = new SafeBag();
		safeBag.set(cert);
		safeContents.add(safeBag);
		
		add(safeContents, password, symmetricCipherAlgorithm, pbeIterations, random);
	}
}
