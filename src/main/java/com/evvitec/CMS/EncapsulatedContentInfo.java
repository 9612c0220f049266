/*
 * Carries the content type and the optional content bytes of signed data, and maps them to the
 * member vector of Sequence. The set methods fill both fields at once and default the type to
 * data. A null eContent marks content held outside the structure, which CMS rejects as detached.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

// EncapsulatedContentInfo ::= Sequence {
//					eContentType 	ContentType,
//					eContent		[0] EXPLICIT OCTET STRING OPTIONAL }

public class EncapsulatedContentInfo extends Sequence {
	public ObjectIdentifier eContentType;

	/**
	 * Null when the optional [0] element is absent.
	 */
	public OctetString eContent;

	protected void setMembers(Vector v) throws ASN1Exception {
		eContentType = (ObjectIdentifier) v.get(0);
		eContent = (OctetString) v.get(1);
	}

	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(eContentType);
		v.add(eContent);
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		template.addExplicitOptionalMember(OctetString.class, 0);
		return template;
	}
	
	public void set(byte[] content, ObjectIdentifier contentType) {
		eContent = new OctetString(content);
		eContentType = contentType;
	}
	
	/**
	 * Shortcut for content typed as pkcs7 data.
	 */
	public void set(byte[] content) {
		eContent = new OctetString(content);
		eContentType = new ObjectIdentifier(OIDs.pkcs7_data);
	}
}
