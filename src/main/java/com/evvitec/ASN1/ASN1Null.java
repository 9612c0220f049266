/*
 * Holds an ASN.1 NULL (tag 5), whose value must be empty.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;

public class ASN1Null extends ASN1NonStringObject
{
	public byte getTag()
	{
		return 5;
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		if(enc.length > 0)
			throw new ASN1Exception("Invalid length of ASN1Null");
	}
	
	/**
	 * Writes nothing, so the inherited encode produces 0x05 0x00.
	 */
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
	}

	public String toString()
	{
		return "null";
	}
}
