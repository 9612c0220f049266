/*
 * Holds an element of unknown type as its raw tag and value bytes. decodeValue stores both, and
 * encodeValue writes the bytes back unchanged.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Any extends ASN1Object
{
	/**
	 * Stays -1 until decodeValue stores the tag read, and getTag then returns it cast to a byte.
	 */
	int tag = -1;
	public byte[] value;
	
	public boolean checkTag(int tag) { return tag != -1; }

	public byte getTag()
	{
		return (byte)tag;
	}

	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception
	{
		// Compares only the low five bits, so class and constructed bits are ignored; both 0xa0
		// and 0x80 match number 0.
		return (tag & 0x1f) == number;
	}

	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception
	{
		return (tag & 0x1f) == number;
	}

	/**
	 * The explicit tag is the context tag [number]; the implicit one returns the stored tag and ignores number.
	 */
	public byte getExplicitTag(int number) throws ASN1Exception
	{
		return (byte)(0xa0 | number);
	}

	public byte getImplicitTag(int number) throws ASN1Exception
	{
		return (byte)tag;
	}

	public void encodeValue(OutputStream out) throws IOException
	{
		out.write(value);
	}

	public void decodeValue(int thistag, byte[] enc) throws ASN1Exception
	{
		tag = thistag;
		value = enc;
	}

	public void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception
	{
		throw new ASN1Exception("Indefinite length is invalid for primitive objects");
	}

}
