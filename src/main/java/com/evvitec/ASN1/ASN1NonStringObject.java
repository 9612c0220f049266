/*
 * Supplies the tag rules for primitive types. An implicit tag is the primitive context-specific
 * form 0x80|number, an explicit tag is the constructed wrapper 0xa0|number, and indefinite lengths
 * are rejected.
 */
package com.evvitec.ASN1;

import java.io.InputStream;

public abstract class ASN1NonStringObject extends ASN1Object
{
	public boolean checkTag(int tag) throws ASN1Exception
	{
		return tag == getTag();
	}
	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception
	{
		// For number 3, the explicit check matches 0xa3 and the implicit check matches 0x83.
		return tag == (0xa0 | number);
	}
	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception
	{
		return tag == (0x80 | number);
	}
	public byte getExplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0xa0 | number);
	}
	public byte getImplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0x80 | number);
	}
	
	public void decodeValueIndefiniteLength(int tag, InputStream in) throws ASN1Exception
	{
		throw new ASN1Exception("Indefinite length is invalid for primitive objects");
	}
}
