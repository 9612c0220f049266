/*
 * Maps attribute object identifiers to the set class used for their values, so an AnyDefinedBy
 * instance can hold the right typed set once its identifier is known. One constructor starts empty
 * and the other wraps a given value, and both simply defer to AnyDefinedBy.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;

public class AttributeValues extends AnyDefinedBy {

	public AttributeValues() {
		super();
	}

	public AttributeValues(ASN1Object value) {
		super(value);
	}
	@Override
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate template = new AnyDefinedByTemplate();
		// Several identifiers share one class; for example, messageDigest and localKeyId both map
		// to SetOfOctetString.
		template.addMember(SetOfObjectIdentifier.class, OIDs.pkcs9_contentType);
		template.addMember(SetOfOctetString.class,      OIDs.pkcs9_messageDigest);
		template.addMember(SetOfOctetString.class,      OIDs.pkcs12_localKeyId);
		template.addMember(SetOfBMPString.class,        OIDs.ms_providerName);
		template.addMember(SetOfBMPString.class,        OIDs.pkcs12_friendlyName);		
		template.addMember(SetOfUTCTime.class,          OIDs.tst_signingTime);
		template.addMember(SetOfSigningCertificate.class,OIDs.id_aa_signingCertificate);
		return template;
	}
}
