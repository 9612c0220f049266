/*
 * Holds the permitted and excluded subtree lists of a name-constraints value. Both lists are
 * optional and are told apart only by their implicit context tags.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class NameConstraints extends Sequence {

	public GeneralSubtrees permittedSubtrees;
	public GeneralSubtrees excludedSubtrees;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		permittedSubtrees = (GeneralSubtrees) v.get(0);
		excludedSubtrees = (GeneralSubtrees) v.get(1);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(2);
		v.add(permittedSubtrees);
		v.add(excludedSubtrees);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		// Tag [0] marks permittedSubtrees and [1] marks excludedSubtrees. Both are optional, so
		// either may be missing, and their order here must match indices 0 and 1 in setMembers.
		template.addImplicitOptionalMember(GeneralSubtrees.class, 0x00);
		template.addImplicitOptionalMember(GeneralSubtrees.class, 0x01);
		return template;
	}
}
