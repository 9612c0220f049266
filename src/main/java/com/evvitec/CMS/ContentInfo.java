/*
 * Pairs a content type OID with content whose class is picked from that OID, and copies these two
 * fields to and from the generic member vector of Sequence.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.ASN1.SequenceTemplateMember;

import java.util.Vector;

// ContentInfo ::= Sequence {contentType 	ObjectIdentifier,
// 							Content 		[0] EXPLICIT ANY DEFINED BY contentType }

public class ContentInfo extends Sequence {
	public ObjectIdentifier contentType;

	public Content content;

	/**
	 * Index order must match getTemplate: 0 is the OID and 1 is the content.
	 */
	protected void setMembers(Vector v) throws ASN1Exception {
		contentType = (ObjectIdentifier) v.get(0);
		content = (Content) v.get(1);
	}

	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(contentType);
		v.add(content);
		return v;
	}

	public SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ObjectIdentifier.class);
		// The content is tagged with context number 0. setAnyDefinedBy(0) names member 0,
		// contentType, as the OID that selects the content class through Content's template.
		SequenceTemplateMember sequenceTemplateMember = new SequenceTemplateMember(
				Content.class, 0, true, true);
		sequenceTemplateMember.setAnyDefinedBy(0);
		template.addMember(sequenceTemplateMember);
		return template;
	}
}
