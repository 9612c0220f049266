package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CRL.CertificateList;
import com.evvitec.X509.CertificateSet;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.misc.AlgorithmIdentifier;
import com.evvitec.misc.AlgorithmIdentifiers;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.util.Vector;

/**
 *	SignedData ::= SEQUENCE {
 *		version CMSVersion,
 *		digestAlgorithms DigestAlgorithmIdentifiers,
 *		encapContentInfo EncapsulatedContentInfo,
 *		certificates [0] IMPLICIT CertificateSet OPTIONAL,
 *		crls [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *		signerInfos SignerInfos }
 *
 *	DigestAlgorithmIdentifiers ::= SET OF DigestAlgorithmIdentifier
 *
 *	SignerInfos ::= SET OF SignerInfo
 */
public class SignedData extends Sequence
{
	public ASN1Integer						version;
	public AlgorithmIdentifiers				digestAlgorithms; // In Set
	public EncapsulatedContentInfo			encapContentInfo;
	public CertificateSet					certificates; // Implicit [0]
	public CertificateRevocationLists		crls; // Implicit [1]
	public SignerInfos						signerInfos; // In Set

	/**
	 * The order of entries here, in getMembers and in getTemplate must stay the same. Absent
	 * optional members (certificates, crls) are held as null.
	 */
	@Override
	protected void setMembers(Vector v) throws ASN1Exception
	{
		version 		 = (ASN1Integer) 		  v.get(0);
		digestAlgorithms = (AlgorithmIdentifiers) v.get(1);
		encapContentInfo = (EncapsulatedContentInfo) v.get(2);
		certificates 	 = (CertificateSet) 		  v.get(3);
		crls 			 = (CertificateRevocationLists) v.get(4);
		signerInfos 	 = (SignerInfos) 			  v.get(5);
	}

	@Override
	protected Vector getMembers()
	{
		Vector v = new Vector(6);

		v.add(version);
		v.add(digestAlgorithms);
		v.add(encapContentInfo);
		v.add(certificates);
		v.add(crls);
		v.add(signerInfos);

		return v;
	}


	@Override
	public SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate	template ;

		template = new SequenceTemplate();

		// CMSVersion, then digestAlgorithms, then encapContentInfo. Tags 0 and 1 tell the two
		// optional members apart, so they must stay distinct.
		template.addMember(ASN1Integer.class);
		template.addMember(AlgorithmIdentifiers.class);
		template.addMember(EncapsulatedContentInfo.class);
		template.addImplicitOptionalMember(CertificateSet.class, 0);
		template.addImplicitOptionalMember(CertificateRevocationLists.class, 1);
		template.addMember(SignerInfos.class);

		return template;
	}


	/**
	 * 
	 * @param privateKey
	 * @param signingCert
	 * @param signatureAlg
	 * @param pContentType
	 * @param content
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws ASN1Exception
	 * @throws HashException
	 */
	public void Sign(PrivateKey privateKey, X509Certificate signingCert, String signatureAlg, ObjectIdentifier pContentType, byte[] content) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, ASN1Exception, HashException
	{
		SignerInfo	signerInfo;
		AlgorithmIdentifier  digestAlg;// Should really be able to use the AlgorithmIdentifier from signerInfo

		// Now First Add the [] SignerInfo
		// Create the collection if required
		if (signerInfos == null)
			signerInfos = new SignerInfos();

		// Create and add the signerInfo to this Collection
		signerInfo = new SignerInfo();
		// Start value only: signerInfo.sign replaces it with the version its signer identifier
		// needs.
		signerInfo.version = new ASN1Integer(0);
	    signerInfo.setSignerIdentifier(signingCert);
		// Must follow setSignerIdentifier, because sign fills in the algorithms, the attributes
		// and the signature value.
		signerInfo.sign(privateKey, signatureAlg, pContentType, content);

		// Add this signerInfo to the Collection
		signerInfos.add(signerInfo);


		// NEXT add the collection of digestAlgorithms if required
		if (digestAlgorithms == null)
			digestAlgorithms = new AlgorithmIdentifiers();

		// A new identifier is appended on every call, so signing twice with the same OID lists it
		// twice.
		digestAlg = new AlgorithmIdentifier();
		digestAlg.setDigestAlgorithm(signatureAlg);

		digestAlgorithms.add(digestAlg);


		// Next add the [2] Base EncapsulatedContentInfo
		// Create the structure if required
		if (encapContentInfo == null)
			encapContentInfo = new EncapsulatedContentInfo();

		// Set the content Type
		encapContentInfo.eContentType = pContentType;
		// And set the content
		encapContentInfo.eContent = new OctetString(content);


		// The signing certificate is always added, again on every call.
		addCertificate(signingCert);

	}

	/**
	 * Creates the content info on first use and keeps an existing one otherwise.
	 */
	public void setContent(byte [] pContent, ObjectIdentifier pContentType)
	{
		// Create the structure if required
		if (encapContentInfo == null)
			encapContentInfo = new EncapsulatedContentInfo();

		// Now set it's content
		encapContentInfo.set(pContent, pContentType);
	}

	public void setContent(byte [] pContent)
	{
		// Create the structure if required
		if (encapContentInfo == null)
			encapContentInfo = new EncapsulatedContentInfo();

		// Now set it's content
		encapContentInfo.set(pContent);
	}

	/**
	 * 
	 * @param v
	 */
	public void setVersion(int v)
	{
		// Created lazily; a later call overwrites the value.
		if (version == null)
			version = new ASN1Integer();
		version.set(v);
	}

	/**
	 * Adds a certificate to the certificate set, e.g. for further signers
	 * when the message carries more than one signature.
	 * @param cert
	 */
	public void addCertificate(X509Certificate cert)
	{
		// The set is created on first use, so certificates stays null (and is omitted) until a
		// certificate is added.
		if (certificates == null)
			certificates = new CertificateSet();
		certificates.add(cert);
	}

	/**
	 * 
	 * @param CRL
	 */
	public void addCRL(CertificateList CRL)
	{
		// Same lazy creation as certificates; crls stays null until the first list is added.
		if (crls == null)
			crls = new CertificateRevocationLists();
		crls.add(CRL);
	}

	public void addSignerInfo(SignerInfo signerInfo)
	{
		if (signerInfos == null)
			signerInfos = new SignerInfos();
		signerInfos.add(signerInfo);
	}

	/**
	 * A null array throws NullPointerException. An empty array still leaves certificates non-null.
	 */
	public void addCertificates(X509Certificate [] otherCerts)
	{
		// Add the other certs now
		if (certificates == null)
			certificates = new CertificateSet();
		for (int i = 0; i < otherCerts.length; i++)
			certificates.add(otherCerts[i]);
	}



}
