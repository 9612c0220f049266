/*
 * Decodes and encodes an ASN.1 SEQUENCE by walking a template of member descriptions in step with
 * the encoded elements. Subclasses supply the template, receive decoded values through setMembers
 * as a Vector with one entry per template member in template order, and hand values back through
 * getMembers for encoding. Each member may be untagged, implicitly or explicitly tagged, optional,
 * defaulted, or typed by an earlier object identifier. Absent optional members appear as null and
 * absent defaulted ones as their default value. Definite-length content is decoded from a byte
 * array and indefinite-length content straight from the stream.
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
 * This is a convenience class to help write ASN1 Sequences
 */
public abstract class Sequence extends ASN1ConstructedObject {
	/**
	 * 0x30 is the universal SEQUENCE tag with the constructed bit set.
	 */
	public byte getTag() {
		return (byte) 0x30;
	}

	/**
	 * Implemented to set the data members of the sequence.
	 * 
	 * @param members
	 *            the data members of a sequence
	 * @throws ASN1Exception
	 *             if the members do not fit the sequence
	 */
	protected abstract void setMembers(Vector members) throws ASN1Exception;

	/**
	 * Implemented to return the members of the sequence.
	 */
	protected abstract Vector getMembers();

	/**
	 * Implemented to return the template of the sequence.
	 * 
	 * @throws ASN1Exception
	 */
	protected abstract SequenceTemplate getTemplate() throws ASN1Exception;

	/**
	 * Decodes definite-length content by reading one tag ahead and offering it to each template
	 * member in turn. A member whose tag check fails consumes nothing, so the same tag is tried
	 * against the next member. At the end of the input read returns -1, which is then offered to
	 * the remaining members like any other tag.
	 */
	public void decodeValue(int tag, byte[] in) throws ASN1Exception {
		Enumeration enumerator = getTemplate().getTemplate().elements();
		Vector v = new Vector();
		ByteArrayInputStream thisinput = new ByteArrayInputStream(in);
		try {
			int readtag = thisinput.read();
			while (enumerator.hasMoreElements()) {
				SequenceTemplateMember member = (SequenceTemplateMember) enumerator
						.nextElement();

				Class clazz = member.getClazz();
				ASN1Object obj;
				try {
					// A fresh instance is made for each member, so member classes need an
					// accessible no-argument constructor.
					obj = (ASN1Object) clazz.newInstance();
				} catch (InstantiationException e) {
					throw new ASN1Exception(
							"Could not instantiate submember (" + e.getMessage()
									+ ")");
				} catch (IllegalAccessException e) {
					throw new ASN1Exception(
							"Illegal access while instantiating submember ("
									+ e.getMessage() + ")");
				}
				// The defining object identifier is looked up by its index among the values
				// decoded so far, so it must sit at an earlier template position. Its content
				// octets are handed to the member before the member is decoded, and a value there
				// that is not an ObjectIdentifier throws.
				if (member.isAnyDefinedBy()) {
					Object objid = v.get(member.getDefinedBy());
					if (!(objid instanceof ObjectIdentifier)) {
						throw new ASN1Exception(
								getClass().getName()
										+ ": "
										+ obj.getClass().getName()
										+ " was defined by "
										+ objid.getClass().getName()
										+ ", which is not an ObjectIdentifier");
					}
					((AnyDefinedBy) obj)
							.setAnyDefinedBy(((ObjectIdentifier) objid).value);
				}
				boolean ok;
				// Explicit tagging wraps a complete inner encoding: after the outer tag and
				// length, obj.decode reads the inner tag, length and value itself.
				if (member.isExplicit()) {
					if (!obj.checkExplicitTag(readtag, member.getTag())) {
						ok = false;
					} else {
						int length = getLength(thisinput);
						// With an indefinite outer length the inner element is read straight from
						// the stream, and the two 0x00 end-of-contents octets that close the outer
						// wrapper must follow it.
						if (length == -1) { // Indefinite length
							obj.decode(thisinput);
							if (thisinput.read() != 0) {
								throw new ASN1Exception(
										"Indefinite encoding did not end with double 0x00");
							}
							if (thisinput.read() != 0) {
								throw new ASN1Exception(
										"Indefinite encoding did not end with double 0x00");
							}
						} else {
							byte subobject[] = readValue(thisinput, length);
							obj.decode(subobject);
						}
						ok = true;
					}
				} else {
					// Not explicit
					if (member.isImplicit()) {
						ok = obj.checkImplicitTag(readtag, member.getTag());
					} else {
						ok = obj.checkTag(readtag);
					}
					if (ok) {
						// Without an explicit wrapper only the content octets follow, and
						// decodeValue gets them directly; a length of -1 here reaches readValue,
						// which rejects negative lengths.
						int length = getLength(thisinput);
						byte subobject[] = readValue(thisinput, length);
						obj.decodeValue(readtag, subobject);
					}
				}
				// Only a matched member consumes its tag; the next tag is then read ahead for the
				// following member.
				if (ok) {
					v.add(obj);
					readtag = thisinput.read();
				} else {
					// An unmatched member is recorded as null when optional or as its default
					// value, which keeps the vector aligned with the template positions.
					if (member.isOptional()) {
						v.add(null);
					} else {
						if (member.hasDefault()) {
							v.add(member.getDefaultValue());
						} else {
							throw new ASN1Exception("Mandatory element \""
									+ obj.getClass().getName()
									+ "\" was not present in "
									+ getClass().getName());
						}
					}
				}
			}
		} catch (IOException e) {
			throw new ASN1Exception(
					"Could not read from ByteArrayInputStream: "
							+ e.getMessage());
		}
		// setMembers receives exactly one entry per template member.
		setMembers(v);
	}

	/**
	 * Decodes content whose end is marked by two 0x00 octets rather than by a length. The loop
	 * stops at the first 0x00 tag or when the template runs out, and nested elements are read
	 * directly from the stream.
	 */
	public void decodeValueIndefiniteLength(int tag, InputStream in)
			throws ASN1Exception {
		Enumeration enumerator = getTemplate().getTemplate().elements();
		Vector v = new Vector();
		try {
			int readtag = in.read();
			while (enumerator.hasMoreElements() && (readtag != 0)) {
				SequenceTemplateMember member = (SequenceTemplateMember) enumerator
						.nextElement();

				Class clazz = member.getClazz();
				ASN1Object obj;
				try {
					obj = (ASN1Object) clazz.newInstance();
				} catch (InstantiationException e) {
					throw new ASN1Exception(
							"Could not instantiate submember (" + e.getMessage()
									+ ")");
				} catch (IllegalAccessException e) {
					throw new ASN1Exception(
							"Illegal access while instantiating submember ("
									+ e.getMessage() + ")");
				}
				if (member.isAnyDefinedBy()) {
					Object objid = v.get(member.getDefinedBy());
					if (!(objid instanceof ObjectIdentifier)) {
						throw new ASN1Exception(
								getClass().getName()
										+ ": "
										+ obj.getClass().getName()
										+ " was defined by "
										+ objid.getClass().getName()
										+ ", which is not an ObjectIdentifier");
					}
					((AnyDefinedBy) obj)
							.setAnyDefinedBy(((ObjectIdentifier) objid).value);
				}
				boolean ok;
				if (member.isExplicit()) {
					if (!obj.checkExplicitTag(readtag, member.getTag())) {
						ok = false;
					} else {
						int length = getLength(in);
						if (length == -1) { // Indefinite length
							obj.decode(in);
							if (in.read() != 0) {
								throw new ASN1Exception(
										"Indefinite encoding did not end with double 0x00");
							}
							if (in.read() != 0) {
								throw new ASN1Exception(
										"Indefinite encoding did not end with double 0x00");
							}
						} else {
							byte subobject[] = readValue(in, length);
							obj.decode(subobject);
						}
						ok = true;
					}
				} else {
					// Not explicit
					if (member.isImplicit()) {
						ok = obj.checkImplicitTag(readtag, member.getTag());
					} else {
						ok = obj.checkTag(readtag);
					}
					if (ok) {
						int length = getLength(in);
						// Unlike the definite-length path, a nested indefinite-length member is
						// decoded here from the same stream.
						if (length == -1) { // Indefinite encoding
							obj.decodeValueIndefiniteLength(readtag, in);
						} else {
							byte subobject[] = readValue(in, length);
							obj.decodeValue(readtag, subobject);
						}
					}
				}
				if (ok) {
					v.add(obj);
					readtag = in.read();
				} else {
					if (member.isOptional()) {
						v.add(null);
					} else {
						if (member.hasDefault()) {
							v.add(member.getDefaultValue());
						} else {
							throw new ASN1Exception("Mandatory element \""
									+ obj.getClass().getName()
									+ "\" was not present in "
									+ getClass().getName());
						}
					}
				}
			}
			// Do we have end octets for indefinite length?
			readtag = in.read();
			// When the loop stopped on a 0x00 tag, this read must give the second end-of-contents
			// octet.
			if (readtag != 0) {
				throw new ASN1Exception(
						"Indefinite encoding did not end with double 0x00");
			}
		} catch (IOException e) {
			throw new ASN1Exception(
					"Could not read from ByteArrayInputStream: "
							+ e.getMessage());
		}
		// Any remaining must be optional or have a default
		while (enumerator.hasMoreElements()) {
			// Template members never reached before the end-of-contents marker are filled in: the
			// default value first, else null if optional, else an error.
			SequenceTemplateMember member = (SequenceTemplateMember) enumerator
					.nextElement();
			if (member.hasDefault()) {
				v.add(member.getDefaultValue());
			} else if (!member.isOptional()) {
				throw new ASN1Exception("Mandatory element \""
						+ member.getClazz().getName()
						+ "\" was not present in " + getClass().getName());
			} else {
				v.add(null);
			}
		}
		setMembers(v);
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, so the buffer grows only as bytes
	 * actually arrive; for a length of 20000 the reads request 8192, 8192 and 3616 bytes. A stream
	 * that ends early throws instead of returning a short array, and a length of 0 yields an empty
	 * array.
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
	 * Pairs template entries with getMembers values by position, and the loop stops at whichever
	 * runs out first. Each present value is encoded into a buffer first so that its length octets
	 * can be written before it.
	 */
	public void encodeValue(OutputStream out) throws ASN1Exception,
			IOException {
		Enumeration enumerator = getTemplate().getTemplate().elements();
		Enumeration enumObjs = getMembers().elements();
		while (enumerator.hasMoreElements() && enumObjs.hasMoreElements()) {
			SequenceTemplateMember member = (SequenceTemplateMember) enumerator
					.nextElement();
			ASN1Object obj = (ASN1Object) enumObjs.nextElement();
			// A value that equals reports equal to the member's default is left out, as DER omits
			// default values.
			if (member.hasDefault()) { // If defaulted, check for defaultability
				if (obj != null) {
					if (obj.equals(member.getDefaultValue())) {
						obj = null;
					}
				}
			}
			if (obj != null) {
				ByteArrayOutputStream encodedvalue = new ByteArrayOutputStream();
				try {
					obj.encodeValue(encodedvalue);
				} catch (IOException e) {
					throw new ASN1Exception(
							"Could not write to ByteArrayOuputStream : "
									+ e.getMessage());
				}
				// For explicit tagging the value is first wrapped in its own tag and length; for
				// example, 3 content octets with a one-octet length become a 5-octet inner
				// element, which the outer explicit tag then frames with length 5.
				if (member.isExplicit()) {
					ByteArrayOutputStream innerencodedvalue = new ByteArrayOutputStream();
					innerencodedvalue.write(obj.getTag());
					encode_length_octets(innerencodedvalue, encodedvalue.size());
					innerencodedvalue.write(encodedvalue.toByteArray());
					encodedvalue = innerencodedvalue;
				}
				if (member.isExplicit()) {
					out.write(obj.getExplicitTag(member.getTag()));
				} else if (member.isImplicit()) {
					out.write(obj.getImplicitTag(member.getTag()));
				} else {
					out.write(obj.getTag());
				}
				encode_length_octets(out, encodedvalue.size());
				out.write(encodedvalue.toByteArray());
			} else if (!(member.isOptional() || member.hasDefault())) {
				throw new ASN1Exception("Mandatory element \""
						+ member.getClazz().getName()
						+ "\" was not present in " + getClass().getName());
			}
		} // while
	}

	/**
	 * Lists members in order, showing --empty-- for null entries.
	 */
	public String toString() {
		String result = "{";
		Enumeration enumObjs = getMembers().elements();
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
