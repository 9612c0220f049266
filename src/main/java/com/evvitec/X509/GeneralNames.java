/*
 * A list of GeneralName entries; get casts elements of the inherited vector V and add appends.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class GeneralNames extends SequenceOf {

	@Override
	protected Class getMemberClass() {
		return GeneralName.class;
	}

	public GeneralName get(int index) {
		return (GeneralName) V.get(index);
	}

	public void add(GeneralName obj) {
		V.add(obj);
	}
}
