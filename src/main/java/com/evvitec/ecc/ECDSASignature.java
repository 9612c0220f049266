/*
 * Holds the ECDSA signature pair (r, s) and converts it to and from the ASN.1 ECDSA_Sig_Value
 * encoding that ECDSAProvider emits and parses.
 */
package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ecc.ASN1.ECDSA_Sig_Value;

import java.math.BigInteger;

public class ECDSASignature
{
	BigInteger r, s;


	public ECDSASignature(BigInteger r_value, BigInteger s_value)
	{
		r = r_value;
		s = s_value;
	}


	public ECDSASignature(byte[] sigBytes)
	throws ASN1Exception
	{
		ECDSA_Sig_Value value=new ECDSA_Sig_Value();
		value.decode(sigBytes);
		// Decoding only reads the two integers; the range checks on r and s happen in
		// ECDSA.verify.
		r=value.r.getBigInteger();
		s=value.s.getBigInteger();
	}


	public BigInteger getR()
	{
		return r;
	}


	public BigInteger getS()
	{
		return s;
	}


	public byte[] toByteArray()
	throws ASN1Exception
	{
		ECDSA_Sig_Value value=new ECDSA_Sig_Value();
		value.r=new ASN1Integer(r);
		value.s=new ASN1Integer(s);
		return value.encode();
	}
}
