/*
 * Holds the certs list and an optional policies list. The Sequence base matches fields by
 * position, so getMembers, setMembers and getTemplate must keep the same order.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 *
SigningCertificate :: = SEQUENCE {
	certs SEQUENCE OF ESSCertID,
	policies SEQUENCE OF PolicyInformation OPTIONAL}
*
*/
public class SigningCertificate extends Sequence
{
	public SequenceOfESSCertID certs;
	public SequenceOfPolicyInformation policies;

	@Override
	protected Vector getMembers()
	{
			Vector v = new Vector(2);

			v.add(certs);
			v.add(policies);

			return v;
	}

	@Override
	protected void setMembers(Vector v) throws ASN1Exception
	{
		certs = (SequenceOfESSCertID) v.get(0);
		policies = (SequenceOfPolicyInformation) v.get(1);
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception
	{
		SequenceTemplate	template;

		template = new SequenceTemplate();

		template.addMember(SequenceOfESSCertID.class);
		// Marked optional, so the policies element may be absent from the encoding.
		template.addOptionalMember(SequenceOfPolicyInformation.class);

		return template;
	}

}
