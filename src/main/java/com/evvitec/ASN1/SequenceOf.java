/*
 * Decodes and encodes an ASN.1 SEQUENCE OF in which every element has the class returned by
 * getMemberClass. Decoded elements are appended to V in the order they are met, and encoding
 * writes them back in that order, each as a full tag-length-value element. Subclasses add typed
 * accessors over V.
 */
package com.evvitec.ASN1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a convenience class to help write ASN1 Sequences of a set data type.
 * Generally it is expected that separate classes will be written for each
 * member type in the sequence. The type checking is done at run time and not
 * compile time.
 */
public abstract class SequenceOf extends ASN1ConstructedObject {
	public byte getTag() {
		return (byte) 0x30;
	}

	/**
	 * Elements in sequence order; subclasses read it and append to it directly.
	 */
	protected Vector V;

	public SequenceOf() {
		V = new Vector();
	}

	protected void add(ASN1Object obj) {
		V.add(obj);
	}

	public int size() {
		return V.size();
	}

	public ASN1Object get(int i) {
		return (ASN1Object) V.elementAt(i);
	}

	protected abstract Class getMemberClass();

	/**
	 * Keeps decoding elements until the content octets are used up, with each obj.decode reading a
	 * complete tag, length and value from the shared stream.
	 */
	public void decodeValue(int tag, byte[] in) throws ASN1Exception {
		ByteArrayInputStream thisinput = new ByteArrayInputStream(in);
		ASN1Object obj;
		Class memberClass = getMemberClass();
		while (thisinput.available() > 0) {
			try {
				obj = (ASN1Object) memberClass.newInstance();
			} catch (InstantiationException e) {
				throw new ASN1Exception("SequenceOf contained member ("
						+ e.getMessage() + ")");
			} catch (IllegalAccessException e) {
				throw new ASN1Exception("SequenceOf contained member ("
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

	/**
	 * Reads elements until a 0x00 tag marks the first end-of-contents octet. Unlike the
	 * template-driven Sequence, every element must pass the member class's tag check, because
	 * there are no optional entries to skip.
	 */
	public void decodeValueIndefiniteLength(int tag, InputStream in)
			throws ASN1Exception {
		Class memberClass = getMemberClass();
		try {
			int readtag = in.read();
			while (readtag != 0) {
				ASN1Object obj;
				try {
					obj = (ASN1Object) memberClass.newInstance();
				} catch (InstantiationException e) {
					throw new ASN1Exception("SequenceOf contained member ("
							+ e.getMessage() + ")");
				} catch (IllegalAccessException e) {
					throw new ASN1Exception("SequenceOf contained member ("
							+ e.getMessage() + ")");
				}
				boolean ok = obj.checkTag(readtag);
				if (!ok) {
					throw new ASN1Exception("Bad tag in " + getClass().getName());
				} else {
					int length = getLength(in);
					// Nested indefinite-length elements are read directly from the same stream.
					if (length == -1) { // Indefinite encoding
						obj.decodeValueIndefiniteLength(readtag, in);
					} else {
						byte encodedvalue[] = readValue(in, length);
						obj.decodeValue(readtag, encodedvalue);
					}
				}
				add(obj);
				readtag = in.read();
			}
			// read the second 0x00 of the end-of-contents marker
			if (in.read() != 0)
				throw new ASN1Exception("Indefinite encoding did not end with double 0x00");
		} catch (IOException e1) {
			throw new ASN1Exception("IOException" + e1.getMessage());
		}
	}

	/**
	 * Uses the same bounded, chunked read as Sequence: it returns exactly length bytes or throws.
	 */
	private byte[] readValue(InputStream in, int length) throws IOException,
			ASN1Exception {
		if (length < 0) {
			throw new ASN1Exception("Invalid value length in "
					+ getClass().getName());
		}
		byte chunk[] = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0) {
			int res = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (res <= 0) {
				throw new ASN1Exception("Invalid value length in "
						+ getClass().getName());
			}
			buf.write(chunk, 0, res);
			remaining -= res;
		}
		return buf.toByteArray();
	}

	/**
	 * Each element writes its own tag, length and value, so the output is the concatenation of
	 * complete encodings.
	 */
	public void encodeValue(OutputStream out) throws ASN1Exception,
			IOException {
		Enumeration enumerator = V.elements();
		while (enumerator.hasMoreElements()) {
			ASN1Object obj = (ASN1Object) enumerator.nextElement();
			obj.encode(out);
		}
	}

	/**
	 * An empty sequence prints as {}.
	 */
	public String toString() {
		String result = "{";
		Enumeration enumObjs = V.elements();
		if (!enumObjs.hasMoreElements()) {
			return "{}";
		}
		Object obj = enumObjs.nextElement();
		result += obj != null ? obj.toString() : "--empty--";
		while (enumObjs.hasMoreElements()) {
			result += ", ";
			obj = enumObjs.nextElement();
			result += obj != null ? obj.toString() : "--empty--";
		}
		result += "}";
		return result;
	}
}
