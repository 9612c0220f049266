/*
 * Encodes and decodes the BIT STRING type. The first content octet counts the unused bits of the
 * last data octet: decode splits it off into unusedBits, and encode writes it back first.
 * getAsByteString hands out the data only when that count is zero.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the BIT STRING data structure. value holds the bit octets without the leading
 * unused-bits octet.
 */
public class BitString extends ASN1StringObject {
	public byte getTag() {
		return 3;
	}

	public byte[] value;

	/**
	 * Number of unused bits (0-7) in the last octet of value.
	 */
	private int unusedBits;

	public BitString() {

	}

	public BitString(byte[] val, int unused) {
		value = val;
		unusedBits = unused;
	}

	/**
	 * Each segment starts with its unused-bits octet; the data octets are appended and the
	 * count of the last segment is kept.
	 */
	public void appendValue(byte[] enc) throws ASN1Exception {
		// Each segment overwrites the count. Example: segments {0x00, 0xAA} and {0x04, 0xF0} give
		// value {0xAA, 0xF0} and unusedBits 4. An empty segment throws
		// ArrayIndexOutOfBoundsException at enc[0].
		unusedBits = enc[0] & 0xff;
		if (value == null) {
			value = new byte[enc.length - 1];
			System.arraycopy(enc, 1, value, 0, value.length);
		} else {
			byte newvalue[] = new byte[value.length + enc.length - 1];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			System.arraycopy(enc, 1, newvalue, value.length, enc.length - 1);
			value = newvalue;
		}
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		out.write(unusedBits);
		out.write(value);
	}

	/**
	 * Returns the octets of a bit string whose length is a whole number of octets.
	 * 
	 * @throws ASN1Exception
	 *             if the last octet has unused bits
	 */
	public byte[] getAsByteString() throws ASN1Exception {
		// Returns the internal array itself, so changes a caller makes to it show up in this
		// object.
		if (unusedBits != 0)
			throw new ASN1Exception("BitString has " + unusedBits + " unused bits, not a byte string");
		return value;
	}
}
