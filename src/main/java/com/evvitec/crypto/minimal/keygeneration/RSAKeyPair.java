/*
 * Builds an RSA key pair with a modulus of bitsize bits, using BigInteger or the PrimeInt and
 * PrimeGenerator code, as RSAPrivateKey.bigIntegerCheck decides. Both loops draw two half-size
 * primes whose p - 1 and q - 1 are not multiples of the public exponent, order them so p is not
 * less than q, and require the product to have exactly bitsize bits. From these they derive d and
 * the CRT values. The results are stored as fixed-width big-endian byte arrays in the public
 * privateKey and publicKey fields.
 */
package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.PrimeInt;

import java.math.BigInteger;
import java.util.Random;

public class RSAKeyPair {

	// Public variables for the private and public key
	// and associated parameters.

	public com.evvitec.crypto.minimal.RSAPrivateKey  privateKey;
	public RSAPublicKey  publicKey;

	/**
	 * Generate a keyPair.
	 *
	 * @param bitsize Size of the modulus in bits. E.g. 1024.
	 * @param pubexp The public exponent. E.g. 65537.
	 * @param random Random object for random numbers.
	 */

	public RSAKeyPair(int bitsize, int pubexp,Random random)
		throws EPrimeParameterException {

		boolean UseBigInteger =
			com.evvitec.crypto.minimal.RSAPrivateKey.bigIntegerCheck();

		if (UseBigInteger) {// using BigInteger class

			BigInteger p;
			BigInteger q;
			BigInteger m;
			BigInteger e = BigInteger.valueOf(pubexp);
			BigInteger p_minus_one;
			BigInteger q_minus_one;
			BigInteger euler;
			BigInteger d;
			BigInteger ep, eq;
			BigInteger pi, qi;
			BigInteger ZERO = BigInteger.valueOf(0);
			BigInteger ONE = BigInteger.valueOf(1);
			boolean foundKey = false;
			BigInteger temp;

			while(!foundKey) {

				// BigInteger prime with certainty 5. A p where p - 1 is divisible by e is
				// rejected, because e would then share that factor with the totient and have no
				// inverse.
				p = new BigInteger(bitsize/2,5,random);  // prime P.
				p_minus_one = p.subtract(ONE);

				// must be of size bitsize/2, and coprime to pubexp
				if ((p.bitLength() != (bitsize/2)) || 
						(p_minus_one.mod(e).equals(ZERO)))
					continue;

				// must be of size bitsize/2, and coprime to pubexp
				do {
					q = new BigInteger(bitsize/2,5,random);  // prime Q
					q_minus_one = q.subtract(ONE);
				} while ((q.bitLength() != (bitsize/2)) || 
						(q_minus_one.mod(e).equals(ZERO)));

				// The swap keeps p as the larger prime, so RSAPrivateKey always receives the
				// larger one first.
				if (p.compareTo(q) < 0) {
					//swap p, q, and related variables.
					temp = p;
					p = q;
					q = temp;
					temp = p_minus_one;
					p_minus_one = q_minus_one;
					q_minus_one = temp;
				}
				m = p.multiply(q); // m is modulus

				// Two primes of bitsize/2 bits multiply to bitsize or bitsize - 1 bits; for 1024,
				// two 512-bit primes can give 1023 bits, and then both are drawn again.
				if (m.bitLength() != bitsize) {// do we have bitsize bits
					continue;
				}

				// calculate value d such that (d*e) congruent to 1 mod euler
				euler = p_minus_one.multiply(q_minus_one);
				// modInverse throws ArithmeticException if e and the totient share a factor.
				d = e.modInverse(euler);

				// we have a keypair
				foundKey= true;
				if (m.bitLength() != bitsize)
					throw new ArithmeticException("Bad primes");
				// now we calculate the private key extras
				ep = d.mod(p_minus_one);
				// ep and eq are d reduced modulo p - 1 and q - 1, the exponents for CRT
				// decryption.
				eq = d.mod(q_minus_one);
				pi  = p.modInverse(q); // p^(-1) mod q
				qi  = q.modInverse(p); // q^(-1) mod p

				//convert all values to byte arrays.
				int size = (bitsize/8)/2;  // byte size of p, q, qi, pi, ep, eq elements.
				// Each part is fitted to bitsize/16 bytes, for example 64 bytes for bitsize 1024,
				// while the modulus gets bitsize/8 = 128 bytes; the public exponent is padded to
				// the same 64 bytes.
				privateKey = new com.evvitec.crypto.minimal.RSAPrivateKey(
						BI2Bytes(p,size),
						BI2Bytes(q,size),
						BI2Bytes(qi,size),
						BI2Bytes(pi,size),
						BI2Bytes(ep,size),
						BI2Bytes(eq,size));
				publicKey = new RSAPublicKey(BI2Bytes(e,size),
						BI2Bytes(m,bitsize/8));
				return;
			}
		}
		// This path does not use the random argument; PrimeGenerator draws from its own
		// SecureRandom.
		PrimeGenerator primegen = new PrimeGenerator();
		PrimeInt p;
		PrimeInt q;
		PrimeInt m;
		PrimeInt e = PrimeInt.valueOf(pubexp);
		PrimeInt p_minus_one;
		PrimeInt q_minus_one;
		PrimeInt euler;
		PrimeInt d;
		PrimeInt ep, eq;
		PrimeInt pi, qi;
		PrimeInt ZERO = PrimeInt.valueOf(0);
		PrimeInt ONE = PrimeInt.valueOf(1);
		boolean foundKey = false;
		PrimeInt temp;
		while (!foundKey) {

			// Residue 1 modulo 2 asks for an odd prime of bitsize/2 bits with no exponent
			// condition, so the p - 1 check below handles e.
			p = primegen.getPrime(bitsize/2,2,1); // get prime p
			p_minus_one = p.subtract(ONE);
			// p must be of size bitsize/2, and coprime to pubexp
			if ((p.bitLength() != (bitsize/2)) || 
				(p_minus_one.mod(e).equals(ZERO)))
				continue;

			// q must be of size bitsize/2, and coprime to pubexp
			do {
				q = primegen.getPrime(bitsize/2,2,1); // get prime q
				q_minus_one = q.subtract(ONE);
			} while ((q.bitLength() != (bitsize/2)) || 
				(q_minus_one.mod(e).equals(ZERO)));

			if (p.compareTo(q) < 0) {
				//swap p, q, and related variables.
				temp = p;
				p = q;
				q = temp;
				temp = p_minus_one;
				p_minus_one = q_minus_one;
				q_minus_one = temp;
			}

			m = p.multiply(q); // m is modulus

			if (m.bitLength() != bitsize) { // do we have bitsize bits
				continue;
			}
			// calculate value d such that (d*e) congruent to 1 mod euler
			euler = p_minus_one.multiply(q_minus_one);
			// The same inverse through the PrimeInt extended Euclid, which throws
			// ArithmeticException when no inverse exists.
			d = PrimeIntPlus.modInverse(e,euler);

			// we have a keypair
			foundKey= true;

			// now we calculate the private key extras
			ep = d.mod(p_minus_one);
			eq = d.mod(q_minus_one);
			pi	= PrimeIntPlus.modInverse(p,q); // p^(-1) mod q
			qi	= PrimeIntPlus.modInverse(q,p); // q^(-1) mod p

			//convert from primeints to byte arrays.
			int size = (bitsize/8)/2;  // byte size of p, q, qi, pi, ep, eq elements.
			privateKey = new com.evvitec.crypto.minimal.RSAPrivateKey(
					PI2Bytes(p,size),
					PI2Bytes(q,size),
					PI2Bytes(qi,size),
					PI2Bytes(pi,size),
					PI2Bytes(ep,size),
					PI2Bytes(eq,size));
			publicKey = new RSAPublicKey(PI2Bytes(e,size),PI2Bytes(m,bitsize/8));
			return;
		}
	}

	/*
	 * Convert BigInteger to byte array.
	 */
	byte[] BI2Bytes(BigInteger b, int size) {

		// toByteArray is two's complement and may start with a zero sign byte, so a 512-bit value
		// comes out as 65 bytes and the first byte is dropped to fit 64.
		byte[] res = b.toByteArray();
		if (res.length > size) { // If BigInteger too big, strip leading bytes.
			byte[] res2 = new byte[size];
			System.arraycopy(res,res.length-size,res2,0,size);
			res = res2;
		}
		// Shorter values are right-aligned behind zero bytes, which keeps the big-endian value
		// unchanged.
		if (res.length < size) { // If BigInteger too small, add front bytes.
			byte[] res2 = new byte[size];
			System.arraycopy(res,0,res2,size-res.length,res.length);
			res = res2;
		}
		return res;
	}

	/**
	 * Same fitting as BI2Bytes, applied to PrimeInt's byte form.
	 */
	byte[] PI2Bytes(PrimeInt b, int size) {

		byte[] res = b.toByteArray();

		if (res.length > size) { // If Primeint too big, strip leading bytes.
			byte[] res2 = new byte[size];
			System.arraycopy(res,res.length-size,res2,0,size);
			res = res2;
		}
		if (res.length < size) { // If Primeint too small, add front bytes.
			byte[] res2 = new byte[size];
			System.arraycopy(res,0,res2,size-res.length,res.length);
			res = res2;
		}
		return res;
	}

}
