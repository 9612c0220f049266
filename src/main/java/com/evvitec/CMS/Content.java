/*
 * Picks the ASN.1 class for a content value from its content type OID: data maps to OctetString,
 * signedData to SignedData, encryptedData to EncryptedData and envelopedData to EnvelopedData.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.OctetString;

// Content ::= ANY DEFINED BY contentType
public class Content extends AnyDefinedBy {
	public Content() {

	}

	public Content(ASN1Object obj) {
		super(obj);
	}

	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate template = new AnyDefinedByTemplate();
		template.addMember(OctetString.class, OIDs.pkcs7_data);
		template.addMember(SignedData.class, OIDs.pkcs7_signedData);
		template.addMember(EncryptedData.class, OIDs.pkcs7_encryptedData);
		template.addMember(EnvelopedData.class, OIDs.pkcs7_envelopedData);
		return template;
	}
}
