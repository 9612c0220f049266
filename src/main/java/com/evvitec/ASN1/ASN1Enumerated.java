/*
 * Holds an ENUMERATED value (tag 10) as a BigInteger. decodeValue and encodeValue convert between
 * that number and the big-endian two's-complement value bytes, which the inherited encode and
 * decode wrap with tag and length.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class ASN1Enumerated extends ASN1NonStringObject
{
	/**
	 * Stays null after the no-argument constructor until set or decodeValue assigns it, and every
	 * getter and encodeValue dereference it.
	 */
	private BigInteger value;

	public byte getTag()
	{
		return 10;
	}
	
	public ASN1Enumerated()
	{
	}
	
	public ASN1Enumerated(int val)
	{
		this.value = BigInteger.valueOf(val);
	}

	public ASN1Enumerated(BigInteger val)
	{
		this.value = val;
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		if(enc.length == 0)
			throw new ASN1Exception("Zero-length integer value");
        // The bytes are read as signed two's complement, so {0xff} gives -1 and {0x00, 0xff} gives
        // 255.
        value = new BigInteger(enc);
	}
	
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
		out.write(value.toByteArray());
	}
	
	/**
	 * Integer version of the value.
	 * 
	 * @return the int value of this object
	 */
    public int getInteger() throws ASN1Exception { return value.intValue(); }
    public BigInteger getBigInteger() throws ASN1Exception { return value; }
	
	public byte[] toByteArray() throws ASN1Exception
	{
		return value.toByteArray();
	}
	
	public String toString()
	{
		return value.toString();
	}

	public void set(BigInteger val) { value = val; }
	public void set(int val) { value = BigInteger.valueOf(val); }
}
