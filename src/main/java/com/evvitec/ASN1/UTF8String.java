/*
 * Holds a UTF8String value and decodes and encodes its bytes explicitly as UTF-8, so the result
 * does not depend on the platform charset.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class UTF8String extends ASN1StringObject {
	public byte getTag() {
		// Universal tag 12 for UTF8String.
		return 12;
	}

	public String value;

	public UTF8String() {

	}

	public UTF8String(String val) {
		value = val;
	}

	public void appendValue(byte[] enc) throws ASN1Exception {
		try {
			if (value == null)
				value = new String(enc, "UTF-8");
			else
				value += new String(enc, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new ASN1Exception(
					"Internal error. UTF-8 encoding not supported.");
		}
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		// value must be non-null before encoding.
		out.write(value.getBytes("UTF-8"));
	}

	public String toString() {
		return value;
	}
}
