package com.evvitec.ASN1;

/**
 * Base class for constructed objects; both explicit and implicit tags
 * use the constructed context-specific form.
 */
public abstract class ASN1ConstructedObject extends ASN1Object
{
	/**
	 * Compares the whole tag byte, so the class and constructed bits must equal getTag() exactly.
	 */
	public boolean checkTag(int tag) throws ASN1Exception
	{
		return tag == getTag();
	}
	public boolean checkExplicitTag(int tag, int number) throws ASN1Exception
	{
		return tag == (0xa0 | number);
	}
	public boolean checkImplicitTag(int tag, int number) throws ASN1Exception
	{
		return tag == (0xa0 | number);
	}
	/**
	 * Example: number 2 gives 0xa2.
	 */
	public byte getExplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0xa0 | number);
	}
	public byte getImplicitTag(int number) throws ASN1Exception
	{
		return (byte) (0xa0 | number);
	}
}
