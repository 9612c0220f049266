package com.evvitec.ASN1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ASN1StringObject extends ASN1Object
{

	public boolean checkTag(int tag) throws ASN1Exception
	{
		// The constructed bit 0x20 is ignored, so constructed segments also match.
		return (tag & ~0x20) == getTag();
	}
	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception
	{
		return tag == (0xa0 | number);
	}
	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception
	{
		// Only the constructed bit 0x20 is ignored, so both primitive and constructed implicit
		// forms match.
		return (tag & ~0x20) == (0x80 | number);
	}
	public byte getExplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0xa0 | number);
	}
	public byte getImplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0x80 | number);
	}
	
	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		// 0x20 is the constructed bit; primitive content is appended directly.
		if((tag & 0x20) == 0)
		{
			appendValue(enc);
		}
		else
		{
			// this is a constructed value, so read new objects until eos
			ByteArrayInputStream thisinput = new ByteArrayInputStream(enc);
			// Each nested segment goes through decode, which checks its tag again and recurses, so
			// segments are appended in order.
			while(thisinput.available() > 0)
			{
				try { decode(thisinput); }
				catch(IOException e) { throw new ASN1Exception("Could not read from ByteArrayInputStream: "+e.getMessage()); }
			}
		}
	}
	
	// this is supposed to be added for primitive objects or splitted constructed objects
	public abstract void appendValue(byte[] value) throws ASN1Exception;
		
	public void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception
	{
		// this will always be a constructed tag
		try
		{
			// Segments are read until a zero tag byte, the first octet of the end-of-contents
			// marker.
			int readtag = in.read();
			while(readtag != 0x00)
			{
				boolean ok = checkTag(readtag);
				if(!ok)
					throw new ASN1Exception("Invalid tag (expected "+getTag()+" got "+readtag+")");
				int length = getLength(in);
				if(length == -1)
				{
					// Nested indefinite segments recurse and consume their own end-of-contents
					// markers.
					decodeValueIndefiniteLength(readtag, in);
				}
				else
				{
					byte[] encodedvalue = readValueBytes(in, length);
					if(encodedvalue.length != length)
						throw new ASN1Exception("Invalid value length in "+getClass().getName());
					appendValue(encodedvalue);
				}
				readtag = in.read();
			}
			// read the second 0x00 of the end-of-contents marker
			readtag = in.read();
			if(readtag != 0x00)
				throw new ASN1Exception("Indefinite encodign did not end with double 0x00");	
		}
		catch(IOException e)
		{
			// This method cannot throw IOException, so read failures are rethrown as
			// ASN1Exception.
			throw new ASN1Exception("IOException"+e.getMessage());
		}
	}

	private static byte[] readValueBytes(InputStream in, int length) throws IOException
	{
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
}
