/*
 * Holds an ASN.1 BOOLEAN (tag 1) and converts it to and from its single value byte.
 */
package com.evvitec.ASN1;

import java.io.IOException;
import java.io.OutputStream;

public class ASN1Boolean extends ASN1NonStringObject
{
	public boolean value;

	public byte getTag()
	{
		return 1;
	}
	
	public ASN1Boolean()
	{
	}
	
	public ASN1Boolean(boolean val)
	{
		this.value = val;
	}

	public void decodeValue(int tag, byte[] enc) throws ASN1Exception
	{
		if(enc.length != 1)
			throw new ASN1Exception("ASN1Boolean had length != 1");
		// Any nonzero byte decodes as true, so 0x01 and 0xff both give true, while encoding writes
		// 0xff for true.
		this.value = (enc[0] != 0x00);
	}
	
	public void encodeValue(OutputStream out) throws ASN1Exception, IOException
	{
		out.write(value ? 0xff : 0x00);
	}

	public String toString()
	{
		return (value ? "true" : "false");
	}
}
