package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.PKCS9.Attribute;
import com.evvitec.PKCS9.Attributes;
import com.evvitec.PKCS9.SetOfObjectIdentifier;
import com.evvitec.PKCS9.SetOfOctetString;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.rsa.Pkcs1v1;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.util.ByteArray;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * SignerInfo ::= SEQUENCE {
	version CMSVersion,
	sid SignerIdentifier,
	digestAlgorithm DigestAlgorithmIdentifier,
	signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL,
	signatureAlgorithm SignatureAlgorithmIdentifier,
	signature SignatureValue,
	unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL }

	SignatureValue ::= OCTET STRING
 */
public class SignerInfo extends Sequence
{
	/**
	 * The field order below is the encoding order. signedAttrs and unsignedAttrs share the
	 * Attributes type and are told apart only by tags 0 and 1.
	 */
	public ASN1Integer 			  version;
	public SignerIdentifier 		  sid;
	public AlgorithmIdentifier 	digestAlgorithm;
	public Attributes				signedAttrs;
	public AlgorithmIdentifier	signatureAlgorithm;
	public OctetString				signatureValue;
	public Attributes				unsignedAttrs;


	@Override
	protected void setMembers(Vector v) throws ASN1Exception
	{
		version = (ASN1Integer) v.get(0);
		sid = (SignerIdentifier) v.get(1);
		digestAlgorithm = (AlgorithmIdentifier) v.get(2);
		signedAttrs = (Attributes) v.get(3);
		signatureAlgorithm = (AlgorithmIdentifier) v.get(4);
		signatureValue = (OctetString) v.get(5);
		unsignedAttrs = (Attributes) v.get(6);
	}

	@Override
	protected Vector getMembers()
	{
		Vector v = new Vector(7);

		v.add(version);
 	 	v.add(sid);
 	 	v.add(digestAlgorithm);
 	 	v.add(signedAttrs);
 	 	v.add(signatureAlgorithm);
 	 	v.add(signatureValue);
 	 	v.add(unsignedAttrs);

		return v;
	}


	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate	template ;

		template = new SequenceTemplate();

		template.addMember(ASN1Integer.class);
		template.addMember(SignerIdentifier.class);
		template.addMember(AlgorithmIdentifier.class);
		template.addImplicitOptionalMember(Attributes.class, 0);
		template.addMember(AlgorithmIdentifier.class);
		template.addMember(OctetString.class);
		template.addImplicitOptionalMember(Attributes.class, 1);

		return template;
	}


	/**
	 * messageDigest ATTRIBUTE ::= {
			 WITH SYNTAX MessageDigest
			 EQUALITY MATCHING RULE octetStringMatch
			 SINGLE VALUE TRUE
			 ID pkcs-9-4 }

	 *		MessageDigest ::= OCTET STRING

	 * @param digestValue
	 * @throws ASN1Exception
	 */
	public void setMessageDigestAttribute(OctetString digestValue)	throws ASN1Exception
	{
	    // Appends every time, so calling it twice leaves two messageDigest attributes.
	    Attribute messageDigestAttribute;

	    if (signedAttrs == null) signedAttrs = new Attributes();

	    messageDigestAttribute = new Attribute(new ObjectIdentifier(OIDs.pkcs9_messageDigest), digestValue);
	    signedAttrs.add(messageDigestAttribute);
	}

	/**
	 * contentType ATTRIBUTE  ::= {
			WITH SYNTAX ContentType
			EQUALITY MATCHING RULE objectIdentifierMatch
			SINGLE VALUE TRUE
			ID  pkcs-9-3 }

		ContentType ::= OBJECT IDENTIFIER

	 * @param pContentType
	 * @throws ASN1Exception
	 */
	public void setContentTypeAttribute(ObjectIdentifier pContentType)	throws ASN1Exception
	{
	    Attribute contentTypeAttribute;

	    if (signedAttrs == null) signedAttrs = new Attributes();

	    contentTypeAttribute = new Attribute(new ObjectIdentifier(OIDs.pkcs9_contentType), pContentType);
	    signedAttrs.add(contentTypeAttribute);
	}


	/**
	 * Precondition: signedAttrs is non-null, otherwise this throws NullPointerException. The
	 * buffer is modified in place after encoding.
	 */
	public byte[] getEncodedSignedAttributes()
	       throws ASN1Exception
	{
	    byte[] enc;
	    enc = signedAttrs.encode();
	    enc[0] = 0x31;//Replace the IMPLICIT [0] tag with the SET OF tag, which is what gets signed
	    return enc;
	}


	/*========================================================================*\
	|	SignerIdentifier ::= CHOICE {                                          |
		issuerAndSerialNumber IssuerAndSerialNumber,                             |
		subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier }                 |
                                                                           |
		SubjectKeyIdentifier ::= OCTET STRING                                    |
	\*========================================================================*/
	public void setSignerIdentifier(X509Certificate cert)
	{
		// Create the structure if required
		if (sid == null)
			sid = new SignerIdentifier();

		sid.set(cert);
	}

	/**
	 * The same algorithm name sets both identifiers: one as a digest algorithm, one as a signature
	 * algorithm.
	 */
	public void setAlgorithms(String signatureAlg)	throws ASN1Exception
	{
		setDigestAlgorithm(signatureAlg);
		setSignatureAlgorithm(signatureAlg);
	}

	public void setDigestAlgorithm(String signatureAlg)	throws ASN1Exception
	{
		if (this.digestAlgorithm == null)
			this.digestAlgorithm = new AlgorithmIdentifier();
		this.digestAlgorithm.setDigestAlgorithm(signatureAlg);
	}

	public void setSignatureAlgorithm(String signatureAlg)	throws ASN1Exception
	{
		if (this.signatureAlgorithm == null)
			this.signatureAlgorithm = new AlgorithmIdentifier();
		this.signatureAlgorithm.setSignatureAlgorithm(signatureAlg);
	}

	/**
	 * Signs over the encoded signed attributes when they already exist or the content type is not
	 * id-data. Otherwise it signs the raw content. Any attributes already present are kept, and
	 * contentType and messageDigest are appended after them.
	 */
	public void sign(PrivateKey privateKey, String signatureAlg, ObjectIdentifier pContentType, byte[] content) throws ASN1Exception, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, HashException
	{
		byte [] 	 signedAttrsBytes;


		/*
	  		If the signedAttrs field is present, it must have at least two items,
	  		one of which should have an attrType of PKCS #9 contentType and the
	  		other an attrType of PKCS #9 messageDigest.  Otherwise, the data that
	  		will be digested and then signed is simply the bytes to be signed.
		  */

		// The digest algorithm must be set before the content is hashed below
		setAlgorithms(signatureAlg);
		// RFC 5652: version 1 with issuerAndSerialNumber, 3 with subjectKeyIdentifier
		version = new ASN1Integer(sid != null && sid.subjectKeyIdentifier != null ? 3 : 1);

		// For example, id-data with no prior attributes goes to the else branch, and the signature
		// covers content directly.
		if ((signedAttrs != null) || !pContentType.equals(OIDs.pkcs7_data))
		{
			if (signedAttrs == null)
				signedAttrs = new Attributes();

			// Add the signed attribute stating the content type of the data we've signed
			setContentTypeAttribute(pContentType);

			// Now hash the actual content into an octet string
			byte[] hash = digestAlgorithm.Hash(content);

			// Now set the Message Digest attribute
			setMessageDigestAttribute(new OctetString(hash));

			// Encode the signed attributes, which are what gets signed
			signedAttrsBytes = getEncodedSignedAttributes();
		}
		else
			signedAttrsBytes = content;

		// The algorithm name comes from signatureAlg, so the provider must recognise that string
		// as a signature algorithm.
		Signature signature = Signature.getInstance(signatureAlg);
		signature.initSign(privateKey);
		signature.update(signedAttrsBytes);

		signatureValue = new OctetString();
		signatureValue.value = signature.sign();

	}


	/**
	 * Returns false rather than throwing when the content type, the digest or the signature does
	 * not match. The key is cast to RSAPublicKey, so other key types throw ClassCastException.
	 */
	public boolean verify(PublicKey publicKey, ObjectIdentifier pContentType,	byte[] pContent)	throws ASN1Exception, GeneralSecurityException, HashException
	{
		boolean signatureCorrect;

		//=====================================
		//verify the sig on the content
		//=====================================
		/*
	  		If the signedAttrs field is present, it must have at least two items,
	  		one of which should have an attrType of PKCS #9 contentType and the
	  		other an attrType of PKCS #9 messageDigest.  Otherwise, the data that
	  		will be digested and then signed is simply the bytes to be signed.
		  */

		if (signedAttrs == null && !pContentType.equals(OIDs.pkcs7_data))
			return false;
		else {
			// With attributes present, the content is checked through the messageDigest attribute.
			// The signature itself covers the re-encoded attributes.
			byte[] signedData;
			if (signedAttrs != null)
			{
				// Check the ContentType attribute
				if (!pContentType.equals(getContentTypeAttribute()))
					return false;

				// Compute the hash of the supplied data
			   byte[] hash =  digestAlgorithm.Hash(pContent);

			   // Test it against the hash that should be stored as an attrubute
			   if (!ByteArray.equals(hash, getMessageDigestAttribute()))
				   return false;

				// Read in the ASN1 representations
			   signedData = getEncodedSignedAttributes();
		   }
			else
				signedData = pContent;

			// Reuses the attribute encoding with the SET OF tag, which matches the bytes produced
			// by sign. The signature must use the digest algorithm named here ("SHA1" is Pkcs1v1's "sha").
			signatureCorrect =  Pkcs1v1.verify((RSAPublicKey) publicKey,  signedData, signatureValue.value,
					digestAlgorithm.toAlgString().replace("SHA1", "SHA"));

			if (!signatureCorrect) {
				return false;
			}
		}

		//=====================================
		//Everything matches
		//=====================================
		return true;
	}


	/**
	 * Returns null when there are no signed attributes or no contentType attribute. Only the first
	 * matching attribute is read.
	 */
	public ObjectIdentifier getContentTypeAttribute() throws ASN1Exception
	{
		if (signedAttrs == null)
			return null;

		Attribute attr = signedAttrs.findFirst(OIDs.pkcs9_contentType);
		if (attr == null)
			return null;

		// Now check there is only one value
		SetOfObjectIdentifier contentTypes = (SetOfObjectIdentifier) attr.attrValues.value;
		// Exactly one value is required; an empty value set also throws.
		if (contentTypes.size() != 1)
			throw new ASN1Exception("ContentTypeAttribute had more than one value");

		return contentTypes.get(0);
	}


	/**
	 * Same rules as getContentTypeAttribute: null when absent, first match only, exactly one
	 * value.
	 */
	public byte[] getMessageDigestAttribute() throws ASN1Exception
	{
		if (signedAttrs == null)
			return null;

		Attribute attr = signedAttrs.findFirst(OIDs.pkcs9_messageDigest);
		if (attr == null)
			return null;

		// Now check there is only one value
		SetOfOctetString digests = (SetOfOctetString) attr.attrValues.value;
		if (digests.size() != 1)
			throw new ASN1Exception("MessageDigestAttribute had more than one value");

		return digests.get(0).value;
	}

}
