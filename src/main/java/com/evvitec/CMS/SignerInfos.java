/*
 * A typed SET OF SignerInfo: getMemberClass drives decoding, and the accessors cast over the
 * shared vector V.
 */
package com.evvitec.CMS;

import com.evvitec.ASN1.SetOf;

public class SignerInfos extends SetOf
{

	@Override
	protected Class getMemberClass()
	{
		return SignerInfo.class;
	}

	public SignerInfo get(int i)
	{
		return (SignerInfo) V.get(i);
	}

	public void add(SignerInfo obj)
	{
		V.add(obj);
	}

}
