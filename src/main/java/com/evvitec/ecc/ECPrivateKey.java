package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.util.Random;

/**
 * Private key container.
 */
public class ECPrivateKey
	implements PrivateKey
{
	Curve C;
	BigInteger S;


	/**
	 * Constructor
	 *
	 * @param C the curve
	 * @param d the private value
	 */
	public ECPrivateKey(Curve C, BigInteger d)
	{
		this.C = C;
		this.S=d;
	}

	public void init(com.evvitec.ecc.ASN1.ECPrivateKey privateKey)
	throws ASN1Exception
	{
		// Domain parameters come from the [0] field only: [1] holds just the public point.
		if (privateKey.parameters == null)
		{
			throw new ASN1Exception("Domain parameters are missing");
		}

		C = Curve.decode(privateKey.parameters);
		// The scalar is read as an unsigned big-endian integer and reduced mod n, so a value of n
		// or above wraps.
		S=(new BigInteger(+1, privateKey.privateKey.value)).mod(C.getOrder());

	}


	// ********** Construction

	public ECPrivateKey(byte[] encoding)
	throws ASN1Exception
	{
		// An ASN.1 decode failure or bad domain parameters both surface as ASN1Exception from this
		// constructor.
		com.evvitec.ecc.ASN1.ECPrivateKey privateKey = new com.evvitec.ecc.ASN1.ECPrivateKey();
		privateKey.decode(encoding);

		this.init(privateKey);
	}


	// ********** Actions

	public byte[] getEncoded()
	{
		try
		{
			com.evvitec.ecc.ASN1.ECPrivateKey asn1=new com.evvitec.ecc.ASN1.ECPrivateKey(this);
			return asn1.encode();
		}
		catch (ASN1Exception e)
		{
			// If encoding fails, null is returned instead of an exception.
			return null;
		}
	}


	public String getAlgorithm()
	{
		return "EC";
	}


	public String getFormat()
	{
		return "ASN.1";
	}


	// ********** Accessors

	public BigInteger getS()
	{
		return S;
	}


	// ********** Signature

	/**
	 * Signs a hash.
	 *
	 * @param hash to be signed
	 * @return ECDSA signature
	 */
	public ECDSASignature sign_ECDSA(byte[] hash, Random rnd)
	{
		return ECDSA.sign(this, hash, rnd);
	}


	// ********** Other

	public Curve getCurve()
	{
		return C;
	}

}
