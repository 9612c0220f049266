package com.evvitec.ecc;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.crypto.hash.FIPS_Derived_Random;
import com.evvitec.ecc.ASN1.ECParameters;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Random;

/**
 * Abstract class that models a generic ECP curve,
 * i.e. E=E(F_p) elliptic curve over the field F_p,
 * i.e. equation y^2=x^3+ax+b(mod p), where p=2^m or any prime number,
 * a,b are from F_p.
 * We set p=fieldSize, a=aValue, b=bValue, seed is a number specified in
 * FIPS_Derived_Random (where the domain parameters were generated),
 * order=n is the order of the elliptic curve E, G=(x,y) is the base point of
 * prime order n, h is the cofactor: h=n/#E.
 * a,b are in {0,1,...,fieldSize-1} written in the octet string form,
 * i.e. an array of bytes of the length enclosing ceil(log(fieldSize)/8)
 * (byte[] with an even legth of hexadecimal values is used to store a
 * hexadecimal octet string with an even number of hexadecimal digits).
 * We set domainParameters=(p,seed,a,b,n,G,h).
 *
 */
public abstract class Curve
{

	// ********** Accessors

	/**
	 * Returns the order of elliptic curve
	 * (the number of points E(F_q) in E(F_q)).
	 * @return       the order => a large prime
	 */
	public abstract BigInteger getOrder();

	/**
	 * Returns the generator (point of order n)
	 */
	public abstract Point getG();

	/**
	 * Returns operating field
	 * @return        the field
	 */
	public abstract Field getField();


	// ********** Basic actions

	/**
	 * Generates public/private key pair over E(F_q)
	 * @return       new key pair
	 */
	public KeyPair generateKeyPair(Random rnd)
	{
		// In the FIPS branch the bit length is rounded up to a multiple of 160, so a 163-bit order
		// draws 320 bits. The mod n-1 followed by +1 gives d in [1, n-1]. In the other branch the
		// 32 extra bits keep the bias of the mod n reduction small.
		BigInteger d;

		// Generate random d: in [1, n-1] for FIPS_Derived_Random, in [0, n-1] otherwise
		if (rnd instanceof FIPS_Derived_Random)
			d=(new BigInteger((getOrder().bitLength()+159)/160*160, rnd)).mod(getOrder().subtract(BigInteger.ONE)).add(BigInteger.ONE);
		else
			d=(new BigInteger(getOrder().bitLength()+32, rnd)).mod(getOrder());

		// Compute dG
		Point P=getG().scalarMultiply(d);

		// Form key pair
		ECPrivateKey priv=new ECPrivateKey(this, d);
		// The public key holds only the point. Its curve is reached through the point, as
		// ECDSA.verify does.
		ECPublicKey pub=new ECPublicKey(P);
		return new KeyPair(pub,priv);
	}

	/**
	 * Returns curve's descriptor
	 * @return            descriptor
	 */
	@Override
	public abstract String toString();


	// ********** Other actions

	/**
	 * This function generates a random point W
	 * @param rnd a random number generator
	 * @return a uniform random point W on the curve E
	 */
	public Point generateRandomPoint(Random rnd)
	{
		// The scalar is drawn in the same way as in generateKeyPair.
		BigInteger d;

		// Generate random d: in [1, n-1] for FIPS_Derived_Random, in [0, n-1] otherwise
		if (rnd instanceof FIPS_Derived_Random)
			d=(new BigInteger((getOrder().bitLength()+159)/160*160, rnd)).mod(getOrder().subtract(BigInteger.ONE)).add(BigInteger.ONE);
		else
			d=(new BigInteger(getOrder().bitLength()+32, rnd)).mod(getOrder());

		// Compute dG
		return getG().scalarMultiply(d);
	}


	/**
	 * This function checks conditions on n: n!=p, n^B!=1 (mod p), i=1,...,B-1, B=20,
	 * that is needed for the elliptic curve cryptography to be secure
	 * @return correct true, if all conditions are fulfilled, else false
	 */
	public abstract boolean validate();

	/** This function checks the MOV condition q^i!=1 (mod n), i=1,...,B-1, B=20,
	 * that is needed for the elliptic curve cryptography to be secure
	 * @return true, if all conditions are fulfilled, else false
	 */
	protected static boolean MOVcondition(BigInteger q, BigInteger n)
	{
		// This tests q^1..q^19 mod n and fails as soon as any of them is 1. For example, q ≡ 1
		// (mod n) fails at i=1.
		BigInteger t = BigInteger.ONE;
		int B = 20;
		for ( int i = 1; i < B; i++ )
		{
			t = t.multiply ( q ).mod( n );
			if ( t.equals( BigInteger.ONE ) )
				return false;
		}
		return true;
	}

	@Override
	public abstract boolean equals(Object obj);


	/**
	 * A is the octet string decoded from binary to an integer among {0,1,...,fieldSize-1}
	 * @return  the integer A as either hexString1[16-bit length of hexString1] or
	 *          its decimal deputy A mod p for prime fields E(F_p), p=fieldSize
	 */
	public abstract byte[] getA();

	/**
	 * B is the octet string decoded from binary to an integer among {0,1,...,fieldSize-1}
	 * @return  the integer B as hexString[16-bit lenght of hexString] or
 	 *          its decimal deputy B mod p for prime fields E(F_p), p=fieldSize
	 */
	public abstract byte[] getB();

	/**
	 * Produces the actual curve from the encoded parameters
	 * @param parameter decoded from an binary octet string an ASN1 structure ECParameters
	 * @return  a correct deserialized Curve from the encoded parameters
	 */
	public static Curve decode(ECParameters parameter)
	throws ASN1Exception
	{
		// The subclass is chosen by the field-type OID, characteristic-two or prime. Any other OID
		// throws ASN1Exception.
		if (parameter.fieldID.fieldType.equals(new ObjectIdentifier(OIDs.characteristic_two_field)))
		{
			return new com.evvitec.ecc.gf2.Curve(parameter);
		}

		if (parameter.fieldID.fieldType.equals(new ObjectIdentifier(OIDs.prime_field)))
		{
			return new com.evvitec.ecc.gfp.Curve(parameter);
		}

		throw new ASN1Exception("Illegal fieldType");
	}

	/**
	 * Produces an actual curve from an encoded octet string
	 * @param encoding an octet string holding an ASN.1 encoding of an ECParameters structure
	 * @return a correctly decoded Curve
	 */
	public static Curve decode(byte[] encoding)
	throws ASN1Exception
	{
		// Errors in the ASN.1 parse propagate as ASN1Exception before any curve is built.
		ECParameters parameter = new ECParameters();
		parameter.decode(encoding);
		return decode(parameter);
	}

}
