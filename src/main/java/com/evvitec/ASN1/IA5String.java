/*
 * Provides the IA5String type with tag 22; everything else comes from ASN1AsciiString.
 */
package com.evvitec.ASN1;

public class IA5String extends ASN1AsciiString {
	public byte getTag() {
		return 22;
	}

	public IA5String() {

	}

	public IA5String(String val) {
		super(val);
	}
}
