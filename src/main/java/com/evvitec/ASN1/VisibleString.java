/*
 * Holds a VisibleString value as a Java string and converts it with the platform default charset
 * in both directions.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;

public class VisibleString extends ASN1StringObject {
	public byte getTag() {
		// Universal tag 26 for VisibleString.
		return 26;
	}

	public String value;

	public VisibleString() {

	}

	public VisibleString(String val) {
		value = val;
	}

	/**
	 * Appends each decoded segment to any value already held, in call order.
	 */
	public void appendValue(byte[] enc) throws ASN1Exception {
		if (value == null)
			value = new String(enc);
		else
			value += new String(enc);
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		// value must be non-null before encoding.
		out.write(value.getBytes());
	}

	public String toString() {
		return value;
	}
}
