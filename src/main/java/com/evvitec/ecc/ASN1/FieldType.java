/*
 * Holds the field-dependent member of FieldID. During decoding, the template resolves prime_field
 * to an ASN1Integer and characteristic_two_field to a nested CharacteristicTwo.
 */
package com.evvitec.ecc.ASN1;

import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ASN1Object;
import com.evvitec.ASN1.AnyDefinedBy;
import com.evvitec.ASN1.AnyDefinedByTemplate;
import com.evvitec.ASN1.OIDs;

public class FieldType extends AnyDefinedBy {

	@Override
	protected AnyDefinedByTemplate getTemplate() {
		AnyDefinedByTemplate adt = new AnyDefinedByTemplate();
		adt.addMember(ASN1Integer.class, OIDs.prime_field);
		adt.addMember(CharacteristicTwo.class, OIDs.characteristic_two_field);
		return adt;
	}

	public FieldType() {
		super();
	}
	
	public FieldType(ASN1Object value) {
		super(value);
	}

}
