package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Represents the ASN.1 ObjectIdentifier data type
 */
public class ObjectIdentifier extends ASN1NonStringObject {
	/**
	 * DER content octets only, without tag or length octets; for example "1.2.840" is held as 0x2A
	 * 0x86 0x48.
	 */
	public byte[] value;

	public byte getTag() {
		return (byte) 0x06;
	}

	/**
	 * Creates an empty object identifier.
	 */
	public ObjectIdentifier() {
	}

	/**
	 * Creates an object identifier with the given DER encoded content octets as
	 * value. No validity checks are made.
	 * 
	 * @param val
	 *            The content octets.
	 */
	public ObjectIdentifier(byte[] val) {
		value = val;
	}

	/**
	 * Creates an object identifer from the given String representation, e g
	 * "1.2.840.113549.1". 
     * @throws ASN1Exception 
	 */
	public ObjectIdentifier(String val) throws ASN1Exception {
		value = toBytes(val);
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception {
		value = new byte[enc.length];
		System.arraycopy(enc, 0, value, 0, enc.length);
	}

	public void encodeValue(OutputStream out) throws ASN1Exception,
			IOException {
		out.write(value);
	}

	/**
	 * Returns the string representation of the ObjectIdentifier represented by
	 * the given byte array.
	 * 
	 * @param bytes
	 *            The ObjectIdentifier encoded in DER format.
	 * @return The String representation of the ObjectIdentifier.
	 */
	public final static String toString(byte[] bytes) {
		if (bytes.length == 0) {
			return "";
		}
		// The first subidentifier packs the first two arcs as 40*X+Y, so 0x2A (42) gives "1.2" and
		// any value from 80 up gives "2.(n-80)"; like the later ones it may span several octets.
		int i = 0;
		int first = bytes[0] & 0x7f;
		while ((bytes[i] & 0x80) != 0) {
			first = first * 128 + (bytes[++i] & 0x7f);
		}
		String result = null;
		if (first >= 80) {
			result = "2." + (first - 80);
		} else if (first >= 40) {
			result = "1." + (first - 40);
		} else {
			result = "0." + first;
		}
		// Later subidentifiers are base-128 with the high bit set on every octet but the last, so
		// 0x86 0x48 gives 6*128+72 = 840.
		for (; i < bytes.length - 1;) {
			int subid = bytes[++i] & 0x7f;
			while ((bytes[i] & 0x80) != 0) {
				subid *= 128;
				subid += bytes[++i] & 0x7f;
			}
			result = result + "." + subid;
		}
		return result;
	}

	public String toString() {
		return toString(value);
	}

	/**
	 * Returns the byte array of an object identifier with the given String
	 * representation.
	 * 
	 * @param str
	 *            The String representation.
     * @throws ASN1Exception 
	 */
	public final static byte[] toBytes(String str) throws ASN1Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringTokenizer tokenizer = new StringTokenizer(str, ".");
		if (tokenizer.countTokens() < 2) {
			throw new ASN1Exception("ObjectIdentifier must have at least two components");
		}
		// A non-numeric component throws NumberFormatException from parseInt, not ASN1Exception.
		int val = Integer.parseInt(tokenizer.nextToken());
		if (val < 0 || val > 2) {
			throw new ASN1Exception("First component of ObjectIdentifier must be 0, 1 or 2");
		}
		int second = Integer.parseInt(tokenizer.nextToken());
		if (val != 2 && (second < 0 || second > 39)) {
			throw new ASN1Exception("Second component of ObjectIdentifier must be between 0 and 39");
		}
		// The first two arcs share one subidentifier, so "1.2" is written as 42.
		encode_subidentifier(val * 40 + second, out);
		while (tokenizer.hasMoreTokens()) {
			val = Integer.parseInt(tokenizer.nextToken());
			encode_subidentifier(val, out);
		}
		return out.toByteArray();
	}

	/**
	 * Writes val as big-endian base-128 with the continuation bit on all but the last octet, so
	 * 840 becomes 0x86 0x48. A positive int needs at most five 7-bit groups, and those fit in the
	 * long.
	 */
	private static void encode_subidentifier(int val, ByteArrayOutputStream out) {
		// A zero subidentifier is encoded as a single zero octet
		if (val == 0) {
			out.write(0);
			return;
		}
		long encoded = 0;
		int count = 0;
		while (val > 0) {
			int part = val & 0x007f;
			if (count != 0) {
				part |= 0x0080;
			}
			encoded |= ((long) part << (count * 8));
			val = val >>> 7;
			count++;
		}
		for (int i = count - 1; i >= 0; i--) {
			byte b = (byte) ((encoded >> (i * 8)) & 0x00ff);
			out.write(b);
		}
	}

	/**
	 * Compares this object identifer to the given oid. Returns true if they are
	 * equal.
	 * 
	 * @param oid
	 *            The object identifer to compare with.
	 */
	public boolean equals(byte[] oid) {
		return ByteArray.equals(value, oid);
	}
}
