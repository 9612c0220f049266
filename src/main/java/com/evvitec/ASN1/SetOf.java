/*
 * Holds a list of ASN.1 members and reads and writes them as a SET OF. Subclasses name the member
 * type through getMemberClass. Decoding creates that class by reflection for each member and
 * appends it with add, whether the value arrives as a definite-length byte array or as an
 * indefinite-length stream ended by two zero bytes. Encoding writes every member's full encoding
 * in sorted order.
 */
package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class SetOf extends ASN1ConstructedObject {
	/**
	 * 49 is 0x31, the universal SET tag 17 with the constructed bit 0x20 set.
	 */
	public byte getTag() {
		return 49;
	}

	/**
	 * Members are kept in insertion or decode order; encodeValue sorts copies of their encodings
	 * and leaves this order unchanged.
	 */
	protected Vector V = new Vector();

	public SetOf() {
	}
	
	public void add(ASN1Object obj) {
		V.add(obj);
	}

	public int size() {
		return V.size();
	}

	/**
	 * The class returned needs an accessible no-argument constructor, because both decode paths
	 * create members with newInstance; otherwise decoding fails with an ASN1Exception.
	 */
	protected abstract Class getMemberClass();

	public void decodeValue(int tag, byte[] in) throws ASN1Exception {
		ASN1Object obj;
		ByteArrayInputStream thisinput = new ByteArrayInputStream(in);
		Class memberClass = getMemberClass();

		// Each pass decodes one complete member from the stream, so the loop ends once the value
		// bytes are used up; an empty value yields an empty set.
		while (thisinput.available() > 0) {
			try {
				obj = (ASN1Object) memberClass.newInstance();
			} catch (InstantiationException e) {
				throw new ASN1Exception("SequenceOf contained invalid member ("
						+ e.getMessage() + ")");
			} catch (IllegalAccessException e) {
				throw new ASN1Exception("SequenceOf contained invalid member ("
						+ e.getMessage() + ")");
			}

			try {
				obj.decode(thisinput);
			} catch (IOException e) {
				throw new ASN1Exception(
						"Could not read from ByteArrayInputStream: "
								+ e.getMessage());
			}
			add(obj);
		}
	}

	public void decodeValueIndefiniteLength(int tag, InputStream in)
			throws ASN1Exception {
		ASN1Object obj;
		int length;
		int readtag;
		boolean ok;
		byte[] encodedvalue;
		Class memberClass = getMemberClass();
		int res;
		try {
			// A zero tag byte is taken as the first byte of the end-of-contents marker; any other
			// byte is the tag of the next member.
			for (readtag = in.read(); readtag != 0; readtag = in.read()) {

				try {
					obj = (ASN1Object) memberClass.newInstance();
				} catch (InstantiationException e) {
					throw new ASN1Exception("SetOf contained member ("
							+ e.getMessage() + ")");
				} catch (IllegalAccessException e) {
					throw new ASN1Exception("SetOf contained member ("
							+ e.getMessage() + ")");
				}

				ok = obj.checkTag(readtag);
				if (!ok)
					throw new ASN1Exception("Bad tag in "
							+ this.getClass().getName());
				// A length of -1 means indefinite length, and that member is decoded from the same
				// stream; any other negative value is rejected.
				length = getLength(in);
				if (length == -1) {
					// indefinite length
					obj.decodeValueIndefiniteLength(readtag, in);
				} else {
					if (length < 0)
						throw new ASN1Exception("Invalid value length in "
								+ this.getClass().getName());
					encodedvalue = readValue(in, length);
					if (encodedvalue == null)
						throw new ASN1Exception("Invalid value length in "
								+ this.getClass().getName());
					obj.decodeValue(readtag, encodedvalue);
				}
				add(obj);
			}
			// read the second 0x00 of the end-of-contents marker
			if (in.read() != 0)
				throw new ASN1Exception("Indefinite encoding did not end with double 0x00");
		} catch (IOException e) {
			throw new ASN1Exception("IOException" + e.getMessage());
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so a large declared length does not
	 * allocate its full size before the data arrives. For length 20000 the buffer is 8192 bytes
	 * and the reads ask for 8192, 8192 and 3808. Returns null if the stream ends early; length 0
	 * returns an empty array.
	 */
	private static byte[] readValue(InputStream in, int length)
			throws IOException {
		int chunk = Math.min(length, 8192);
		byte[] buffer = new byte[chunk];
		ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk);
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n <= 0)
				return null;
			collected.write(buffer, 0, n);
			remaining -= n;
		}
		return collected.toByteArray();
	}

	// Set encode - out must be sorted in ASC order
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException {
		ASN1Object obj;
		Enumeration enumerator = V.elements();
		ByteArrayOutputStream encoding;
		// sorting out; equal encodings are all kept
		List encodings = new ArrayList();
		Iterator it;

		while (enumerator.hasMoreElements()) {
			obj = (ASN1Object) enumerator.nextElement();
			encoding = new ByteArrayOutputStream();
			obj.encode(encoding);
			encodings.add(new ByteArray(encoding.toByteArray()));
		}
		// Sorting relies on ByteArray's natural ordering, and each element is a member's complete
		// encoding, tag and length included.
		Collections.sort(encodings);

		for (it = encodings.iterator(); it.hasNext();) {
			ByteArray sortedEncoding = (ByteArray) it.next();
			out.write(sortedEncoding.toByteArray());
		}
	}

	public String toString() {
		// Produces "{a, b}", shows null members as "--empty--" and returns "{}" for an empty set.
		String result = "{";
		Enumeration enum_objs = V.elements();
		if (!enum_objs.hasMoreElements())
			return result + "}";
		Object obj = enum_objs.nextElement();
		result += obj != null ? obj.toString() : "--empty--";

		while (enum_objs.hasMoreElements()) {
			result += ", ";
			obj = enum_objs.nextElement();
			result += obj != null ? obj.toString() : "--empty--";
		}
		result += "}";
		return result;
	}
}
