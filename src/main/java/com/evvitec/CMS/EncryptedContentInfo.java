/*
 * Holds encrypted content with its content type and encryption algorithm, and does the encryption
 * and decryption itself through the JCE. Encrypting runs the whole content through one initialised
 * Cipher and stores the result as encryptedContent; makeEncrypted also records the cipher's
 * algorithm identifier. Decryption either passes the bytes to the algorithm identifier with a
 * password, or rebuilds a cipher from the identifier's algorithm string and parameters with a raw
 * key and PKCS5 padding.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * EncryptedContentInfo ::= Sequence { 
 * contentType 				ContentType, 
 * contentEncryptionAlgorithm AlgorithmIdentifier,
 * encryptedContent 		[0] IMPLICIT OCTET STRING OPTIONAL
 *  }
 */
public class EncryptedContentInfo extends Sequence {
	public ObjectIdentifier contentType;

	public AlgorithmIdentifier contentEncryptionAlgorithmIdentifier;

	/**
	 * Null when the optional implicit [0] element is absent; both decrypt methods need it set.
	 */
	public OctetString encryptedContent;

	/**
	 * Positions follow getTemplate: content type, then algorithm, then encrypted bytes.
	 */
	protected void setMembers(Vector v) throws ASN1Exception {
		contentType = (ObjectIdentifier) v.get(0);
		contentEncryptionAlgorithmIdentifier = (AlgorithmIdentifier) v.get(1);
		encryptedContent = (OctetString) v.get(2);

	}

	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(contentType);
		v.add(contentEncryptionAlgorithmIdentifier);
		v.add(encryptedContent);
		return v;
	}


	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		template.addMember(AlgorithmIdentifier.class);
		template.addImplicitOptionalMember(OctetString.class, 0);

		return template;
	}

	/**
	 * The same alg string names the key spec, the SecretKeyFactory and the Cipher, so it must be a
	 * name all three accept. A transformation such as one with a mode or padding part fails at the
	 * factory with NoSuchAlgorithmException.
	 */
	public void encrypt(byte[] key, String alg, AlgorithmParameterSpec params,
			byte[] data) throws NoSuchPaddingException,
			InvalidKeySpecException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalStateException, IllegalBlockSizeException,
			BadPaddingException {
		SecretKeySpec keyspec = new SecretKeySpec(key, alg);
		SecretKey secretKey = SecretKeyFactory.getInstance(alg).generateSecret(
				keyspec);
		Cipher cipher = Cipher.getInstance(alg);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
		encrypt(secretKey, cipher, data);
	}
	
	public static EncryptedContentInfo makeEncrypted(byte[] content, ObjectIdentifier contentType, String contentEncryptionAlg, SecretKey contentEncryptionKey) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException, IllegalBlockSizeException, BadPaddingException, ASN1Exception, InvalidParameterSpecException {
		EncryptedContentInfo res = new EncryptedContentInfo();
		res.contentType = contentType;
		Cipher	contentEncryptionCipher = Cipher.getInstance(contentEncryptionAlg);
		// Null parameters let the provider generate what the algorithm needs, such as a random IV.
		contentEncryptionCipher.init(Cipher.ENCRYPT_MODE, contentEncryptionKey, (AlgorithmParameterSpec) null);
		
		res.encrypt(contentEncryptionKey, contentEncryptionCipher, content);
		
		// The identifier is built from the cipher after init and encryption, so any parameters the
		// provider generated are already in the cipher.
		res.contentEncryptionAlgorithmIdentifier = AlgorithmIdentifier.makeAlgorithm(contentEncryptionCipher);
		
		return res;
	}

	/**
	 * The cipher must already be initialised for encryption.
	 */
	public void encrypt(SecretKey secretKey, Cipher cipher, byte[] data)
	throws NoSuchPaddingException,
	InvalidKeySpecException, NoSuchAlgorithmException,
	InvalidKeyException, InvalidAlgorithmParameterException,
	IllegalStateException, IllegalBlockSizeException,
	BadPaddingException {		
		// The whole content is encrypted in one call, and the result replaces any earlier
		// encryptedContent.
		// serialise
		encryptedContent = new OctetString(cipher.doFinal(data));
	}	

	public byte[] decrypt(String password) throws NoSuchPaddingException, InvalidKeySpecException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, ASN1Exception {
		// Password-based decryption of the stored bytes is handed to the algorithm identifier.
		return contentEncryptionAlgorithmIdentifier.decrypt(password, encryptedContent.value);
	}
	public byte[] decrypt(byte[] contentEncryptionKeyValue ) throws ASN1Exception, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// Example: if toAlgString gives "AES/CBC", the key algorithm is "AES" and the cipher is
		// "AES/CBC/PKCS5Padding". A string without "/" is used whole as the key algorithm.
		String contentEncryptionAlg = contentEncryptionAlgorithmIdentifier.toAlgString();
		String contentEncryptionKeyAlg = contentEncryptionAlg.split("/")[0];
		SecretKey contentEncryptionKey = new SecretKeySpec(contentEncryptionKeyValue, contentEncryptionKeyAlg);
		// Parameters such as an IV come from the stored identifier and must match the ones used to
		// encrypt.
		AlgorithmParameterSpec contentEncryptionAlgParams = contentEncryptionAlgorithmIdentifier.toAlgParams();
		Cipher contentEncryptionCipher = Cipher.getInstance(contentEncryptionAlg + "/PKCS5Padding");
		contentEncryptionCipher.init(Cipher.DECRYPT_MODE, contentEncryptionKey, contentEncryptionAlgParams);
		// The whole ciphertext is decrypted in one call; a wrong key commonly shows up as
		// BadPaddingException when the padding check fails.
		return contentEncryptionCipher.doFinal(encryptedContent.value);
	}
	 
}
