/*
 * Keeps a private byte array that is replaced on append or resize rather than changed in place,
 * and is copied on the way in and out, so callers cannot alter it. As a result, equals, hashCode
 * and compareTo depend on content alone. The static helpers work on raw arrays and convert them to
 * and from hex.
 */
package com.evvitec.util;

import com.evvitec.common.utils.Hex;

import java.util.Arrays;

/**
 * A growable byte array compared by content. The order is the DER SET OF order: unsigned
 * octets from the left, and a value that is a prefix of another comes first.
 */
public class ByteArray implements Comparable
{
	private byte[] data;

	public ByteArray()
	{
		data = new byte[0];
	}

	/**
	 * Copies the given content.
	 */
	public ByteArray(byte[] content)
	{
		data = content.clone();
	}

	public void append(byte[] more)
	{
		// copyOf pads the new array with zeros, and arraycopy then overwrites that zero tail with
		// the bytes of more.
		byte[] n = Arrays.copyOf(data, data.length + more.length);
		System.arraycopy(more, 0, n, data.length, more.length);
		data = n;
	}

	/**
	 * Truncates to length bytes, or pads with zeros on the right.
	 */
	public void resize(int length)
	{
		data = Arrays.copyOf(data, length);
	}

	public byte[] toByteArray()
	{
		return data.clone();
	}

	/**
	 * Decodes hex digits of either case.
	 */
	public static byte[] toByteArray(String hex)
	{
		return Hex.decode(hex);
	}

	/**
	 * Content comparison; two nulls are equal, null and an array are not.
	 */
	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * Lowercase hex of the bytes.
	 */
	public static String toString(byte[] b)
	{
		return Hex.encode(b);
	}

	public boolean equals(Object o)
	{
		return (o instanceof ByteArray) && Arrays.equals(data, ((ByteArray) o).data);
	}

	public int hashCode()
	{
		return Arrays.hashCode(data);
	}

	public int compareTo(Object o)
	{
		// Octets compare as 0 to 255, and on a common prefix the shorter array comes first: {0x7F}
		// sorts before {0x80}, and {0x01} before {0x01, 0x00}; an argument of another class throws
		// ClassCastException.
		return Arrays.compareUnsigned(data, ((ByteArray) o).data);
	}
}
