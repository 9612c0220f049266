/*
 * Holds the basis-dependent member of CharacteristicTwo. During decoding, the template picks a
 * single ASN1Integer for tp_basis and a Pentanomial for pp_basis.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;

public class CharacteristicTwoParameters extends AnyDefinedBy {

	@Override
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate adt = new AnyDefinedByTemplate();
		adt.addMember(ASN1Integer.class, OIDs.tp_basis);
		adt.addMember(Pentanomial.class, OIDs.pp_basis);
		return adt;
	}

	public CharacteristicTwoParameters() {
		super();
	}

	public CharacteristicTwoParameters( ASN1Object params ) {
		super( params );
	}

}
