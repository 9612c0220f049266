/*
 * Decodes a PKCS #12 PFX and extracts its private key and certificates. decrypt checks the
 * optional MAC over the authSafe octets and decodes those octets as an AuthenticatedSafe. It then
 * opens each ContentInfo, plain or password-encrypted, into SafeContents whose bags yield the key,
 * certificates and localKeyIds. Finally it splits the certificates into the key's own and the
 * rest. The getters return null or empty until decrypt has run.
 */
package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.EncryptedData;
import com.evvitec.PKCS8.EncryptedPrivateKeyInfo;
import com.evvitec.PKCS8.PrivateKeyInfo;
import com.evvitec.PKCS9.Attribute;
import com.evvitec.PKCS9.SetOfOctetString;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.util.ByteArray;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PFX ::= SEQUENCE { version INTEGER {v3(3)}, authSafe ContentInfo, macData MacData OPTIONAL }
 * decrypt reads the key and the certificates; the getters return what it found.
 */
public class PFX extends Sequence {
	public ASN1Integer version;
	public ContentInfo authSafe;
	public MacData macData;

	/**
	 * Set only by decrypt; when there are several key bags, the last one read wins, and a later
	 * decrypt without a key bag keeps the earlier key.
	 */
	private PrivateKey privateKey;
	private byte[] privateKeyId;
	private X509Certificate keyCert;
	/**
	 * Starts empty, so getOtherCertificates works before decrypt.
	 */
	private Vector otherCertificates = new Vector();

	/**
	 * The slot order must match getTemplate: version, authSafe, macData.
	 */
	protected void setMembers(Vector V) throws ASN1Exception {
		version = (ASN1Integer)V.get(0);
		authSafe = (ContentInfo)V.get(1);
		macData = (MacData)V.get(2);
	}

	protected Vector getMembers() {
		Vector V = new Vector(3);
		
		V.add(version);
		V.add(authSafe);
		V.add(macData);
		
		return V;
	}
	
	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate T = new SequenceTemplate();
		
		T.addMember(ASN1Integer.class);
		T.addMember(ContentInfo.class);
		T.addOptionalMember(MacData.class);
		
		return T;
	}

	/**
	 * Checks the MAC (when present) over the authSafe octets, then opens every ContentInfo of the
	 * AuthenticatedSafe with the password and collects the key and the certificates.
	 */
	public void decrypt(String password) throws ASN1Exception, HashException, InvalidKeyException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalStateException, IllegalBlockSizeException, BadPaddingException {
		// Expects authSafe to carry an OCTET STRING; any other content value fails with
		// ClassCastException. The MAC is checked over these same octets before anything is
		// decoded.
		byte[] octets = ((OctetString)authSafe.content.value).value;
		if (macData != null)
			macData.verify(octets, password);

		AuthenticatedSafe authenticatedSafe = new AuthenticatedSafe();
		authenticatedSafe.decode(octets);

		Vector certs = new Vector();
		Vector certIds = new Vector();
		for (int i = 0; i < authenticatedSafe.size(); i++) {
			ContentInfo contentInfo = authenticatedSafe.get(i);
			byte[] safeContentsBytes;
			// Plain data holds SafeContents directly as octets, and encryptedData is decrypted
			// with the same password. Any other content type aborts the whole decrypt.
			if (contentInfo.contentType.equals(OIDs.pkcs7_data)) {
				safeContentsBytes = ((OctetString)contentInfo.content.value).value;
			} else if (contentInfo.contentType.equals(OIDs.pkcs7_encryptedData)) {
				safeContentsBytes = ((EncryptedData)contentInfo.content.value).decrypt(password);
			} else throw new ASN1Exception("Unsupported PFX content type " + contentInfo.contentType);

			SafeContents safeContents = new SafeContents();
			safeContents.decode(safeContentsBytes);
			for (int j = 0; j < safeContents.size(); j++) {
				SafeBag safeBag = safeContents.get(j);
				// Bags with any other bagId are skipped.
				if (safeBag.bagId.equals(OIDs.pkcs12_keyBag)) {
					privateKey = ((PrivateKeyInfo)safeBag.bagValue.value).getPrivateKey();
					privateKeyId = localKeyId(safeBag);
				} else if (safeBag.bagId.equals(OIDs.pkcs12_PKCS8ShroudedKeyBag)) {
					privateKey = ((EncryptedPrivateKeyInfo)safeBag.bagValue.value).getPrivateKey(password);
					privateKeyId = localKeyId(safeBag);
				} else if (safeBag.bagId.equals(OIDs.pkcs12_certBag)) {
					CertBag certBag = (CertBag)safeBag.bagValue.value;
					X509Certificate cert = new X509Certificate();
					cert.decode(((OctetString)certBag.certValue.value).value);
					certs.add(cert);
					// certIds stays parallel to certs, index for index, with null where a bag has
					// no localKeyId.
					certIds.add(localKeyId(safeBag));
				}
			}
		}

		// The key certificate carries the key's localKeyId or, without ids, the key's modulus.
		keyCert = null;
		otherCertificates = new Vector();
		for (int i = 0; i < certs.size(); i++) {
			X509Certificate cert = (X509Certificate)certs.get(i);
			boolean isKeyCert;
			// Example: a key id 01 and certificates with ids 01 and 02 make the first one keyCert.
			// The RSA modulus comparison runs only when either id is missing, so a non-RSA key
			// without ids never gets a key certificate.
			if (privateKeyId != null && certIds.get(i) != null)
				isKeyCert = ByteArray.equals(privateKeyId, (byte[])certIds.get(i));
			else
				isKeyCert = privateKey instanceof RSAKey && cert.getPublicKey() instanceof RSAKey
					&& ((RSAKey)privateKey).getModulus().equals(((RSAKey)cert.getPublicKey()).getModulus());
			// A second match after the first goes to otherCertificates, as does every certificate
			// when no key was found.
			if (isKeyCert && keyCert == null)
				keyCert = cert;
			else
				otherCertificates.add(cert);
		}
	}

	private static byte[] localKeyId(SafeBag safeBag) {
		if (safeBag.bagAttributes == null)
			return null;
		// Uses only the first value of the first localKeyId attribute.
		Attribute attribute = safeBag.bagAttributes.findFirst(OIDs.pkcs12_localKeyId);
		if (attribute == null)
			return null;
		return ((SetOfOctetString)attribute.attrValues.value).get(0).value;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getKeyCert() {
		return keyCert;
	}

	/**
	 * Returns a new array on each call, but the certificate objects inside it are shared.
	 */
	public X509Certificate[] getOtherCertificates() {
		return (X509Certificate[])otherCertificates.toArray(new X509Certificate[otherCertificates.size()]);
	}
}
