/*
 * Builds and checks CMS signed messages. Signing wraps the message in SignedData, signs it as data
 * content, attaches the extra certificates and encodes the result inside a ContentInfo of type
 * signedData. One overload first loads the key and certificates from a password-protected PFX
 * file. Verification decodes the ContentInfo, takes the encapsulated content of its single signer
 * and checks the signature with a given certificate's public key, returning the content only if
 * the check passes.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.PKCS12.PFX;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CMS {
	private CMS() {
	}

	public static byte[] makeSignedMessage(byte[] message,
			PrivateKey privateKey, X509Certificate keyCert,
			X509Certificate[] otherCerts, String algorithm)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, ASN1Exception,
			HashException {
		SignedData signedData = new SignedData();
		
		// The message is embedded as eContent typed as data, so the output is an attached
		// signature that verifyAndGetContentFromSignedMessage can read back.
		signedData.Sign(privateKey, keyCert, algorithm, new ObjectIdentifier(
				OIDs.pkcs7_data), message);
		// This is set after Sign, so version 1 is what gets encoded, whatever Sign left in the
		// field.
		signedData.version = new ASN1Integer(1);
		
		signedData.addCertificates(otherCerts);

		ContentInfo contentInfo = new ContentInfo();
		contentInfo.contentType = new ObjectIdentifier(
				OIDs.pkcs7_signedData);
		contentInfo.content = new Content();
		contentInfo.content.value = signedData;
		
		return contentInfo.encode();
	}

	public static byte[] makeSignedMessage(byte[] message, String pfxFile,
			String password, String algorithm) throws IOException,
			InvalidKeySpecException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalStateException,
			IllegalBlockSizeException, BadPaddingException, HashException,
			InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, ASN1Exception {
		PFX pfx = new PFX();
		// The file is closed once it is decoded, and decrypt and the getters then work on the
		// in-memory PFX. Decode must come before decrypt, and decrypt before reading the key.
		try (InputStream input = new FileInputStream(pfxFile)) {
			pfx.decode(input);
		}
		pfx.decrypt(password);
		PrivateKey privateKey = pfx.getPrivateKey();
		X509Certificate cert = pfx.getKeyCert();
		X509Certificate[] otherCerts = pfx.getOtherCertificates();
		return makeSignedMessage(message, privateKey, cert, otherCerts,
				algorithm);
	}

	public static byte[] verifyAndGetContentFromSignedMessage(byte[] message,
			byte[] signerCertificate) throws ASN1Exception,
			GeneralSecurityException, HashException {
		ContentInfo contentInfo = new ContentInfo();
		contentInfo.decode(message);

		X509Certificate certificate = new X509Certificate();
		certificate.decode(signerCertificate);

		if (!contentInfo.contentType.equals(OIDs.pkcs7_signedData))
			throw new IllegalArgumentException("Message was not signed data");
		// The cast holds because Content maps the signedData OID to SignedData when decoding.
		SignedData signedData = (SignedData) contentInfo.content.value;
		if (signedData.encapContentInfo.eContent == null) {
			// signature is detached
			throw new IllegalArgumentException("Detached content is not supported");			
		}
		byte[] innerContent = signedData.encapContentInfo.eContent.value;
		// Messages with zero signers or several signers are rejected instead of being checked
		// against the one certificate.
		if (signedData.signerInfos.size() != 1)
			throw new IllegalArgumentException("Expected exactly one signer");
		SignerInfo signerInfo = signedData.signerInfos.get(0);
		// The signature is checked over the encapsulated content type and bytes, using the public
		// key of the supplied certificate.
		boolean verified = signerInfo.verify(certificate.getPublicKey(),
				signedData.encapContentInfo.eContentType, innerContent);
		if (!verified)
			throw new ASN1Exception("Verification failed");
		return innerContent;
	}
}
