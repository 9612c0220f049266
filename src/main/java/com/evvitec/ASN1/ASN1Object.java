package com.evvitec.ASN1;

import com.evvitec.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ASN1Object
{
    public abstract byte getTag() throws ASN1Exception;
    public abstract byte getExplicitTag(int number) throws ASN1Exception;
    public abstract byte getImplicitTag(int number) throws ASN1Exception;
    public abstract boolean checkTag(int tag) throws ASN1Exception;
    public abstract boolean checkExplicitTag(int tag, int number) throws ASN1Exception;
    public abstract boolean checkImplicitTag(int tag, int number) throws ASN1Exception;
	public abstract void encodeValue(OutputStream out) throws ASN1Exception, IOException;
	public abstract void decodeValue(int tag, byte[] enc) throws ASN1Exception;
	public abstract void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception;

	/**
	 * Read the length field(s) from an input stream.
	 * 
	 * @param in the input stream to read from.
	 * @return the value found in the field, or -1 if this is an indefinite length field.
	 */
	public static final int getLength(InputStream in) throws ASN1Exception, IOException
	{
		int r = in.read();
		
		if(r == -1)
			throw new ASN1Exception("Unexpected end of length info");
		// A lone 0x80 means indefinite length, and the caller must read up to the end-of-contents
		// marker.
		if(r == 0x80)
			return -1; // indefinite length
		if((r & 0x80) == 0x80)
		{
			// Long form: the low seven bits count the length octets that follow; more than four
			// would not fit in an int.
			int num = r & 0x7f;
			if(num > 4)
				throw new ASN1Exception("Can not handle that large sizes");
			byte[] lengtharray = new byte[num];
			int res = in.read(lengtharray);
			if(res != num)
				throw new ASN1Exception("Unexpected end of length info");
			int length = 0;
			for(int i = 0; i < num; i++)
			{
				length <<= 8;
				length += lengtharray[i] & 0xff;
			}
			// Four octets with the top bit set overflow to a negative int, for example 0x84 0x80
			// 0x00 0x00 0x00.
			if(length < 0)
				throw new ASN1Exception("Can not handle that large sizes");
			return length;
		}
		// Short form: for example 0x05 means five value bytes.
		return (r & 0x7f);	
	}
	
	protected ASN1Object()
	{}

	/**
	 * Reads the object's tag and length field from an input stream,
	 * checks the tag with <code>checkTag()</code> and decodes the value.
	 * 
	 * @param in the input stream to decode from.
	 * @throws ASN1Exception if the input is not according to spec.
	 */
	public void decode(InputStream in) throws ASN1Exception, IOException
	{
		int tag = in.read();
		if(tag == -1)
			throw new ASN1Exception("Unexpected end of encoding in "+getClass().getName());
		boolean ok = checkTag(tag);
		if(!ok)
			throw new ASN1Exception("Bad tag in "+getClass().getName());
		// The tag is checked before any length octets are consumed.
		int length = getLength(in);
		if(length == -1)
		{
			decodeValueIndefiniteLength(tag, in);
		}
		else
		{
			// readValueBytes stops early at end of stream, so a shorter result means truncated
			// input.
			byte[] encodedvalue = readValueBytes(in, length);
			if(encodedvalue.length != length)
				throw new ASN1Exception("Invalid value length in "+getClass().getName());
			decodeValue(tag, encodedvalue);
		}
	}

	private static byte[] readValueBytes(InputStream in, int length) throws IOException
	{
		// Reading in chunks of at most 4096 bytes avoids allocating the full declared length
		// before the data arrives.
		byte[] chunk = new byte[Math.min(length, 4096)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while(remaining > 0)
		{
			int res = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(res <= 0)
				break;
			buf.write(chunk, 0, res);
			remaining -= res;
		}
		return buf.toByteArray();
	}
	
	/**
	 * Decodes an object from a byte array.
	 * 
	 * @param enc the encoding to read
	 * @param expectedtag ignored
	 * @param explicit ignored
	 */
	public void decode(byte[] enc, int expectedtag, boolean explicit) throws ASN1Exception
	{
		ByteArrayInputStream in = new ByteArrayInputStream(enc);
		try { decode(in); }
		catch(IOException e) { throw new ASN1Exception("Could not read from ByteArrayInputStream: "+e.getMessage()); }
	}
	
	/**
	 * Decodes an object from a byte array holding the whole encoding.
	 */
	public void decode(byte[] enc) throws ASN1Exception
	{
		ByteArrayInputStream in = new ByteArrayInputStream(enc);
		try { decode(in); }
		catch(IOException e) { throw new ASN1Exception("Could not read from ByteArrayInputStream : "+e.getMessage()); }
	}

	/**
	 * Encode the length octets.
	 */
	public static void encode_length_octets(OutputStream out, int length) throws ASN1Exception, IOException
	{
		if (length < 0)
		    throw new ASN1Exception("Negative length.");
		else if (length <= 127)
		    out.write((byte)length);
		else
		{
		    // i ends as the count of significant length bytes; for example 300 (0x012c) is written
		    // as 0x82 0x01 0x2c.
		    char i = 4;
		    int testmask = 0xff000000;

		    while(i>0)
			{
			    if ((length & testmask) != 0)
					break;
		
		        i--;
			    testmask = testmask >> 8;
		        // The shift is arithmetic and would copy the sign bit down; masking keeps the mask
		        // at a single byte.
		        testmask&= 0xffffff; // make it unsigned
			}
		 	out.write((byte)(0x80 | (i & 0xff)));
		    for (; i>0; i--)
			{
			    int temp = (length) & testmask;
				temp = temp >> (8 * (i - 1));
				out.write((byte)(temp & 0xff));
				testmask = testmask >> 8; 
			}
		}
	}

	/**
	 * Encodes the tag, length and value of this object to the stream given.
	 * The value is first encoded to a buffer to find its length.
	 */
	public void encode(OutputStream out) throws ASN1Exception, IOException
	{
		// The value is encoded first because the length octets come before it and need its size.
		ByteArrayOutputStream encodedvalue = new ByteArrayOutputStream();
		encodeValue(encodedvalue);
		out.write(getTag());
		encode_length_octets(out, encodedvalue.size());
		out.write(encodedvalue.toByteArray());
	}

	/**
	 * Encodes this object with tag and length.
	 * It uses the method <code>encode(OutputStream)</code>.
	 */
	public byte[] encode() throws ASN1Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { encode(out); }
		catch(IOException e) { throw new ASN1Exception("Could not write to ByteArrayOuputStream : "+e.getMessage()); }
		return out.toByteArray();
	}

	/**
	 * Gets the value of this object by a call to <code>encodeValue(OutputStream)</code>.
	 * 
	 * @return the value of this object, ie the body to be encoded.
	 */
	public byte[] encodeValue() throws ASN1Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { encodeValue(out); }
		catch(IOException e) { throw new ASN1Exception("Could not write to ByteArrayOuputStream : "+e.getMessage()); }
		return out.toByteArray();
	}
	
	public String toString()
    {
        String name = getClass().getName();
        // For example, com.evvitec.ASN1.ASN1Null gives "ASN1Null".
        return name.substring(name.lastIndexOf('.')+1, name.length());
    }

	/**
	 * Compares the class and the encoded value only, not tags, and an encoding failure gives
	 * false. This overloads Object.equals rather than overriding it.
	 */
	public boolean equals(ASN1Object obj)
	{
		if(!getClass().equals(obj.getClass()))
			return false;
		try {
			return ByteArray.equals(encodeValue(), obj.encodeValue());
		}
		catch(ASN1Exception ignore)
		{}
		return false;
	}

}
