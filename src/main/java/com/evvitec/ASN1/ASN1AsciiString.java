/*
 * Holds the value of the US-ASCII string and time types as a Java String. On decode it builds the
 * value from one or more content segments, and on encode it writes it back as US-ASCII bytes, so
 * subclasses supply only the tag and any checks.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base for the string and time types whose characters are US-ASCII: IA5String,
 * PrintableString, GeneralizedTime.
 */
public abstract class ASN1AsciiString extends ASN1StringObject {
	public String value;

	protected ASN1AsciiString() {

	}

	protected ASN1AsciiString(String val) {
		value = val;
	}

	/**
	 * Constructed encodings arrive in segments, so each segment is appended.
	 */
	public void appendValue(byte[] enc) throws ASN1Exception {
		// The first segment starts the value and later segments of a constructed encoding are
		// concatenated. Bytes above 0x7F decode to the replacement character.
		if (value == null)
			value = new String(enc, StandardCharsets.US_ASCII);
		else
			value += new String(enc, StandardCharsets.US_ASCII);
	}

	/**
	 * Throws NullPointerException when no value was ever set or decoded.
	 */
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		out.write(value.getBytes(StandardCharsets.US_ASCII));
	}

	public String toString() {
		return value;
	}
}
