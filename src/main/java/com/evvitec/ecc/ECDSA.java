package com.evvitec.ecc;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Random;

/**
 * ECDSA over Curve, with the private scalar S and public point W. Hash computation is left to the
 * caller.
 */
public class ECDSA
{
	/**
	 * Disable instantiation of class
	 */
	private ECDSA()
	{
		//empty
	}

	/**
	 * Computes the ECDSA signature using the private key.
	 * @param privateKey the signer's private key S
	 * @param hash the message hash
	 * @param rnd a random number generator
	 * @return the ECDSA signature (see ASN.1 structure ECDSA_Sig_Value)
	 */
	public static ECDSASignature sign(ECPrivateKey privateKey, byte[] hash, Random rnd)
	{
		Curve C=privateKey.getCurve();
		BigInteger n=C.getOrder();
        // The hash is read as an unsigned big-endian integer at its full length.
        BigInteger e=new BigInteger(+1, hash);

		// Each attempt uses a fresh ephemeral key, and a zero r or s forces a retry.
		while (true)
		{
			// Generate ephemeral key pair
			KeyPair ephemeral=C.generateKeyPair(rnd);

			// Get (R,k) (ephemeral)
			BigInteger k=((ECPrivateKey)ephemeral.getPrivate()).getS();
			Point R=((ECPublicKey)ephemeral.getPublic()).getW(); //kG

			// Form signature
			BigInteger r=R.xtoBigInteger().mod(n);
			if (r.signum()==0)
				continue;

			BigInteger temp=r.multiply(privateKey.getS()).add(e).mod(n);
			
			// s = k^-1 (e + r*S) mod n.
			BigInteger k_inverse=k.modInverse(n);

			BigInteger s=temp.multiply(k_inverse).mod(n);
			if (s.signum()==0)
				continue;

			return new ECDSASignature(r,s);
		}
	}

	/**
	 * This function verifies the ECDSA signature for a message with
	 * a hash hash against a given ECC public key publicKey.
	 * @param publicKey the signer's verification key E(F_q) with
	 * 	domain parameters (q, FR, S, A, B, r, P, Q). 
	 * @param hash the message hash that was signed
	 * @param signature the received signature, which is decomposed into r,s
	 * @return true for corresponding received signature or false otherwise. 
	 */
	public static boolean verify(ECPublicKey publicKey, byte[] hash, ECDSASignature signature)
	{
		Curve C=publicKey.getW().getCurve();

		BigInteger n=C.getOrder();

		BigInteger r=signature.getR();
		BigInteger s=signature.getS();

		// Check if r,s are nonzero and less than n
		if (r.signum()==0 ||
            s.signum()==0 ||
			r.compareTo(n) >= 0 ||
			s.compareTo(n) >= 0)
		{
			return false;
		}

		BigInteger e=new BigInteger(+1, hash);

		BigInteger s_inverse=s.modInverse(n);
		BigInteger u1=s_inverse.multiply(e).mod(n);
		BigInteger u2=s_inverse.multiply(r).mod(n);

		// Get R
		Point S=C.getG().scalarMultiply(u1);
		Point T=publicKey.getW().scalarMultiply(u2);

        // v is the x-coordinate of u1*G + u2*W reduced mod n, and it must equal r.
        BigInteger v=S.addXCoordstoBigInteger(T).mod(n);

		// Compare with r from signature
		if(!v.equals(r))
		{
			return false;
		}

		return true;
	}
}
