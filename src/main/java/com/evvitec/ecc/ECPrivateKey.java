package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ecc.ASN1.ECParameters;
import com.evvitec.ecc.ASN1.SubjectPublicKeyInfo;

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
		// Domain parameters must come from at least one of the two fields.
		if (privateKey.parameters == null  &&  privateKey.publicKey == null)
		{
			throw new ASN1Exception("Domain parameters are missing");
		}

		ECParameters parameters1 = null;
		ECParameters parameters2 = null;

		if ( privateKey.parameters != null)
		{
			//parameters may be present in a private key
			//and may not match the ones in the public part of the key
			parameters1=privateKey.parameters;
		}

		if (privateKey.publicKey != null)
		{
			//take the parameters of the public part
			SubjectPublicKeyInfo spki=new SubjectPublicKeyInfo();
			spki.decode(privateKey.publicKey.getAsByteString());
			parameters2=(ECParameters)spki.algorithm.parameters.value;
		}

		// When both sets of parameters are present they must decode to curves that compare equal,
		// or init fails.
		if (parameters1 != null  &&  parameters2 != null)
		{
			//if parameters are both present we establish
			//weather they are the same
			Curve C1=Curve.decode(parameters1);
			Curve C2=Curve.decode(parameters2);

			if (!C1.equals(C2))
			{
				throw new ASN1Exception("Domain parameters does not match");
			}
		}

		// The private key's own parameters take precedence, and the public part's are used only
		// when they are absent.
		if (parameters1 == null)
		{
			parameters1 = parameters2;
		}

		C = Curve.decode(parameters1);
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
