package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents the OCTET STRING data structure
 */
public class OctetString extends ASN1StringObject {
	public byte[] value;

	public byte getTag() {
		return (byte) 0x04;
	}

	/**
	 * Creates an empty OctetString
	 */
	public OctetString() {
	}

	/**
	 * Creates an OctetString with the given value. No validity checks are made
	 * of the given value.
	 * 
	 * @param val
	 *            The value of this string
	 */
	public OctetString(byte[] val) {
		// The array is stored as given, so later changes by the caller show through.
		value = val;
	}

	/**
	 * Each call adds enc after the octets already held. The first call copies enc, so the caller's
	 * array is never kept.
	 */
	public void appendValue(byte[] enc) throws ASN1Exception {
		if (value == null) {
			value = new byte[enc.length];
			System.arraycopy(enc, 0, value, 0, enc.length);
		} else {
			byte newvalue[] = new byte[value.length + enc.length];
			System.arraycopy(value, 0, newvalue, 0, value.length);
			System.arraycopy(enc, 0, newvalue, value.length, enc.length);
			value = newvalue;
		}
	}

	public void encodeValue(OutputStream out) throws ASN1Exception,
			IOException {
		out.write(value);
	}

	/**
	 * Returns the value of this object as a String.
	 */
	public String toString() {
		return ByteArray.toString(value);
	}
}
