/*
 * Static helpers that work directly on PrimeInt's word array (value, wordLength, BITS_PER_UNIT).
 * They provide the modular inverse, lowest set bit, bit set and test, and shifts used by the prime
 * search and the RSA key code.
 */
package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.PrimeInt;

public class PrimeIntPlus
extends PrimeInt
{
	/**
	 * Extended Euclid that keeps only the size of a's coefficient, reduced mod m, with its sign in
	 * sgn_w2. When the final remainder r0 is 1, the result is w0 or m - w0; otherwise
	 * ArithmeticException is thrown. Trace a = 3, m = 7: q = 2 gives w = 2, then q = 3 gives w = 7
	 * mod 7 = 0. The loop ends with r0 = 1, w0 = 2 and a positive sign, so the result is 7 - 2 =
	 * 5, and 3 * 5 = 15 ≡ 1 mod 7.
	 */
	public static PrimeInt modInverse(PrimeInt a, PrimeInt m)
	{
		int size;
		if (a.wordLength > m.wordLength)
		{
			size = a.wordLength + 2;
		}
		else
		{
			size = m.wordLength + 2;
		}
		PrimeInt w0 = new PrimeInt(size);
		PrimeInt w1 = new PrimeInt(size);
		PrimeInt w2 = new PrimeInt(size);
		PrimeInt r0 = new PrimeInt(size);
		PrimeInt r1 = new PrimeInt(size);
		PrimeInt r2 = new PrimeInt(size);
		PrimeInt q = new PrimeInt(size);

		int sgn_w2 = 1;
		//remember the sign of w2;
		w0.wordLength = 0;
		w1.wordLength = 1;
		w1.value[0] = 1;
		//initialize wi and ri
		copyvalue(m, r0);
		copyvalue(a, r1);

		while (r1.wordLength != 0)
		{
			copyvalue(r0,r2);
			div(r2,r1,q);                   //q = r0 div r1
			mult(q, w1 ,w2);                        //w2 = q*w1
			add(w2, w0, w2);                        //w2 = w0 + q*w1
			div(w2, m, q);                  //w2 = w2 mod m
			sgn_w2 = -sgn_w2;               //sign alternates
			copyvalue(r1,r0);
			copyvalue(r2,r1);
			copyvalue(w1,w0);
			copyvalue(w2,w1);                       //right shift vectors
		}
		if (r0.wordLength == 1 && r0.value[0] == 1)
		{
			if (sgn_w2 == 1)
			{
				return m.subtract(w0);
			}
			else
			{
				return w0;
			}
		}
		else
		{
			throw new ArithmeticException("Not invertible");
		}
	}
	/**
	 * Skips zero words, then counts trailing zero bits in the first nonzero word; word 0 being
	 * zero and word 1 ending in binary 100 gives BITS_PER_UNIT + 2.
	 */
	public static int getLowestSetBit(PrimeInt a)
	{
		int ints = 0;
		while (ints < a.wordLength && a.value[ints] == 0)
		{
			ints = ints + 1;
		}
		int bits = 0;
		int s = a.value[ints];
		while (bits < BITS_PER_UNIT && (s & 1) == 0)
		{
			bits = bits + 1;
			s >>>= 1;
		}
		return ints*BITS_PER_UNIT+bits;
	}
	public static PrimeInt shiftRight(PrimeInt a, int n)
	{
		PrimeInt res = new PrimeInt(a);
		res.shr(n);
		return res;
	}
	/**
	 * ceil(n / BITS_PER_UNIT) extra words are added before shl, so bits shifted out of the top
	 * word are kept.
	 */
	public static PrimeInt shiftLeft(PrimeInt a, int n)
	{
		PrimeInt res = new PrimeInt(a.wordLength +
				((n+BITS_PER_UNIT-1)/BITS_PER_UNIT));
		System.arraycopy(a.value,0,res.value,0,a.wordLength);
		res.wordLength = a.wordLength + ((n+BITS_PER_UNIT-1)/BITS_PER_UNIT);
		res.shl(n);
		return res;
	}
	public static PrimeInt setBit(PrimeInt a, int i)
	{
		if (i < 0)
		{
			throw new ArithmeticException("Negative address");
		}
		// res is a itself, so a is changed in place as well as returned.
		PrimeInt res = a;

		res.expand(i/BITS_PER_UNIT);
		res.value[i/BITS_PER_UNIT] |= 1<<(i%BITS_PER_UNIT);
		return res;
	}
	public static boolean testBit(PrimeInt a, int i)
	{
		if (i < 0)
		{
			throw new ArithmeticException("Negative address");
		}
		// Bits above the stored words read as 0.
		if (i/BITS_PER_UNIT >= a.wordLength)
		{
			return false;
		}
		else
		{
			return(a.value[i/BITS_PER_UNIT] & (1<<(i%BITS_PER_UNIT))) != 0;
		}
	}
}
