/*
 * Models the CMS signer identifier as a two-way choice. The Choice base maps its member vector to
 * the two fields in template order: issuer-and-serial first, then the implicitly tagged [0] octet
 * string. set fills only the issuer-and-serial branch, taken from a certificate.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;
import com.evvitec.ASN1.OctetString;
import com.evvitec.X509.X509Certificate;

import java.util.Vector;

/**
 * SignerIdentifier ::= CHOICE {
			issuerAndSerialNumber IssuerAndSerialNumber,
			subjectKeyIdentifier [0] IMPLICIT SubjectKeyIdentifier }

			SubjectKeyIdentifier ::= OCTET STRING

 */
public class SignerIdentifier extends Choice
{
	public IssuerAndSerialNumber issuerAndSerialNumber;
	public OctetString  		 subjectKeyIdentifier;


	@Override
	protected void setMembers(Vector v) throws ASN1Exception
	{
		issuerAndSerialNumber = (IssuerAndSerialNumber) v.get(0);
		subjectKeyIdentifier = (OctetString) v.get(1);
}

	@Override
	protected Vector getMembers() throws ASN1Exception
	{
		Vector v = new Vector(2);

		v.add(issuerAndSerialNumber);
		v.add(subjectKeyIdentifier);

		return v;
	}


	@Override
	public ChoiceTemplate getTemplate() throws ASN1Exception
	{
		ChoiceTemplate	template = new ChoiceTemplate();

		template.addMember(IssuerAndSerialNumber.class);
		template.addImplicitMember(OctetString.class, 0);

		return template;
	}



	/**
	 * 
	 * @param signingCert
	 */
	public void set(X509Certificate signingCert)
	{
		// Clearing the key identifier leaves just one branch filled, so SignerInfo.sign then picks
		// version 1 rather than 3.
		subjectKeyIdentifier = null;
		if (issuerAndSerialNumber == null)
			issuerAndSerialNumber = new IssuerAndSerialNumber();
		issuerAndSerialNumber.set(signingCert);
	}

}
