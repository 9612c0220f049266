/*
 * Holds an INTEGER (tag 2) as a BigInteger. decodeValue reads signed two's-complement bytes.
 * setUnsignedValueMSB and setUnsignedValueLSB build a non-negative value from raw unsigned
 * big-endian or little-endian bytes, and the LSB form reverses the bytes and reuses the MSB path.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class ASN1Integer extends ASN1NonStringObject
{
	private BigInteger value;

	public byte getTag()
	{
		return 2;
	}
	
	public ASN1Integer()
	{
	}
	
	public ASN1Integer(int val)
	{
		this.value = BigInteger.valueOf(val);
	}

	public ASN1Integer(BigInteger val)
	{
		this.value = val;
	}

	public void setUnsignedValueMSB(byte[] enc) throws ASN1Exception
	{
		if(enc == null)
			throw new ASN1Exception("No input value");
		if(enc.length == 0)
			throw new ASN1Exception("Zero-length integer value");
		// remove leading 0x00's
		int index;
		for(index = 0; index < enc.length; index++)
			if(enc[index] != 0x00)
				break;
		// Every byte was zero, for example {0x00, 0x00}, so the value is zero.
		if(index == enc.length)
		{
	        value = BigInteger.ZERO;
			return;
		}
		byte[] realvalue;
		if((enc[index] & 0x80) == 0)
		{
			// no extra sign byte required
			realvalue = new byte[enc.length - index];
			System.arraycopy(enc, index, realvalue, 0, enc.length - index);
		}
		else
		{
			// A set top bit would read as negative, so {0x80} alone would give -128; a 0x00 is
			// prepended so the value becomes 128.
			realvalue = new byte[enc.length - index + 1];
			realvalue[0] = 0x00;
			System.arraycopy(enc, index, realvalue, 1, enc.length - index);
		}
        value = new BigInteger(realvalue);
	}

	public void setUnsignedValueLSB(byte[] enc) throws ASN1Exception
	{
		if(enc == null)
			throw new ASN1Exception("No input value");
		if(enc.length == 0)
			throw new ASN1Exception("Zero-length integer value");
		byte[] temp = new byte[enc.length];
		// Reverses the byte order, so {0x01, 0x02} becomes {0x02, 0x01}, which the MSB path reads
		// as 513.
		for(int i = 0; i < enc.length; i++)
			temp[i] = enc[enc.length - 1 - i];
		setUnsignedValueMSB(temp);
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		if(enc.length == 0)
			throw new ASN1Exception("Zero-length integer value");
        value = new BigInteger(enc);
	}

	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
		// toByteArray gives the minimal two's-complement form, so 128 is written as {0x00, 0x80}
		// and -1 as {0xff}.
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
