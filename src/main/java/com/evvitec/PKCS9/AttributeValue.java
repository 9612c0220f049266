/*
 * An Any subclass with no added behaviour that gives attribute values their own type name.
 */
package com.evvitec.PKCS9;

import com.evvitec.ASN1.Any;

public class AttributeValue extends Any {

	public AttributeValue() {
		super();
	}

}
