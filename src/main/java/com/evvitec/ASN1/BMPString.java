/*
 * Holds a BMPString (tag 30) as raw bytes, two per character, which are stored and written
 * unchanged.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;

public class BMPString extends ASN1NonStringObject
{
	public byte[] value;

	public byte getTag() { return 30; }

	public BMPString() {}
	
	public BMPString(byte[] val)
	{
		this.value = val;
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		value = enc;
	}
	
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
		out.write(value);
	}
	
	public String toString()
	{
		// keep only the low byte of each two-byte character
		byte[] result = new byte[value.length / 2];
		// The length is halved with rounding down, so an odd trailing byte is skipped; {0x00,
		// 0x41} yields the single byte 0x41.
		for(int i = 0; i < (value.length / 2); i++)
			result[i] += value[2 * i + 1];
			
		return new String(result);
	}
}
