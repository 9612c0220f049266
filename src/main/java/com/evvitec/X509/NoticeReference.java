/*
 * Pairs an organization's display text with a list of integer notice numbers. Both members are
 * required and are exchanged by position, organization first.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class NoticeReference extends Sequence {

	public DisplayText organization;
	public SequenceOfInteger noticeNumbers;

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(organization);
		v.add(noticeNumbers);
		return v;
	}

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		organization = (DisplayText) v.get(0);
		noticeNumbers = (SequenceOfInteger) v.get(1);
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		// Both members are untagged, so decoding relies on their order: DisplayText first, then
		// the integer sequence.
		template.addMember(DisplayText.class);
		template.addMember(SequenceOfInteger.class);
		return template;
	}

}
