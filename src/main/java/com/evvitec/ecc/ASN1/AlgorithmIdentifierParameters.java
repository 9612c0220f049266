/*
 * Holds algorithm parameters whose type depends on a preceding identifier. The template maps only
 * OIDs.id_ecPublicKey, to ECParameters, so that is the one identifier resolved to a known type
 * here.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;

public class AlgorithmIdentifierParameters extends AnyDefinedBy {

	public AlgorithmIdentifierParameters() {
		super();
	}
	
	public AlgorithmIdentifierParameters( ASN1Object value ) {
		super( value );
	}
	
	@Override
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate adt = new AnyDefinedByTemplate();
		adt.addMember(ECParameters.class, OIDs.id_ecPublicKey);
		return adt;
	}

	

}
