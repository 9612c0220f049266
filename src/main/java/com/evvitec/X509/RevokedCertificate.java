/*
 * Describes one revoked certificate in a CRL: its serial number as an integer, the revocation time
 * and optional per-entry extensions, exchanged at positions 0 to 2.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class RevokedCertificate extends Sequence {
	public ASN1Integer userCertificate;
	public Time revocationDate;
	public Extensions crlEntryExtensions;

	@Override
	protected void setMembers(Vector v) throws ASN1Exception {
		userCertificate = (ASN1Integer) v.get(0);
		revocationDate = (Time) v.get(1);
		crlEntryExtensions = (Extensions) v.get(2);
	}

	@Override
	protected Vector getMembers() {
		Vector v = new Vector(3);
		v.add(userCertificate);
		v.add(revocationDate);
		v.add(crlEntryExtensions);
		return v;
	}

	@Override
	protected SequenceTemplate getTemplate() throws ASN1Exception {
		SequenceTemplate template = new SequenceTemplate();
		template.addMember(ASN1Integer.class);
		template.addMember(Time.class);
		// Entry extensions are untagged and optional, so they are recognised only as the third
		// element. crlEntryExtensions may be null, and find on it returns a single extension by
		// OID.
		template.addOptionalMember(Extensions.class);
		return template;
	}

}
