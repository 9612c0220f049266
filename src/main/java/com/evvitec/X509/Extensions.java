/*
 * Holds a sequence of Extension entries, used both for CRL-wide extensions and for extensions on
 * single CRL entries; find looks one up by OID and rejects duplicates.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.SequenceOf;

public class Extensions extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return Extension.class;
	}

	public Extension get(int index) {
		return (Extension) V.get(index);
	}

	public void add(Extension obj) {
		V.add(obj);
	}

	public Extension find(byte[] oid) throws ASN1Exception {
		Extension res = null;
		int i;
		for (i = 0; i < V.size(); i++)
			if (((Extension) V.get(i)).extnId.equals(oid)) {
				res = (Extension) V.get(i);
				break;
			}
		// The scan resumes just after the match. For [A, B, A] searching A, the first loop stops
		// at 0 and this loop throws at 2. With no match, i is already past the end, so the loop
		// does not run and null is returned.
		for (i++; i < V.size(); i++)
			if (((Extension) V.get(i)).extnId.equals(oid))
				throw new ASN1Exception("More than one extension present with oid: "
						+ ((Extension) V.get(i)).extnId.toString());
		return res;
	}
}
