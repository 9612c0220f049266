/*
 * Holds two optional integer counts used in certificate policy processing, requireExplicitPolicy
 * and inhibitPolicyMapping. Each is identified only by its implicit context tag.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class PolicyConstraints extends Sequence {
	public ASN1Integer requireExplicitPolicy;
	public ASN1Integer inhibitPolicyMapping;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		requireExplicitPolicy = (ASN1Integer) v.get(0);
		inhibitPolicyMapping = (ASN1Integer) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(requireExplicitPolicy);
		v.add(inhibitPolicyMapping);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		// [0] is requireExplicitPolicy and [1] is inhibitPolicyMapping. Both have the same type
		// and are optional, so only the tag tells them apart, and either may be missing.
		template.addImplicitOptionalMember(ASN1Integer.class, 0x00);
		template.addImplicitOptionalMember(ASN1Integer.class, 0x01);
		return template;
	}
}
