/*
 * Builds a strong prime p in stages on top of the inherited sieved search. A prime t comes first,
 * then a prime r searched in steps of t from a value congruent to 1 modulo t, then an independent
 * prime s. The start for p is then put in the class that is 1 modulo r and -1 modulo s, and p is
 * searched in steps of r*s. The public fields keep the r, s, t and p of the most recent call.
 */
package com.evvitec.crypto.primes;

import com.evvitec.crypto.pseudo.SHASecureRandom;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
   Class to generate strong primes p of a given size, with primes
   r, s and t such that p = 1 mod r, p = -1 mod s and r = 1 mod t,
   optionally skipping candidates congruent to 1 modulo a given exponent.
 */
public class StrongPrimeGenerator extends PrimeGenerator {
   public BigInteger r;
   public BigInteger s;
   public BigInteger t;
   public BigInteger p;
   private BigInteger TWO = BigInteger.valueOf (2);

   public StrongPrimeGenerator()
     {
     super();
     }

   /**
   *  Constructor with a caller supplied random number generator
   *  @param random Random object to be used as pseudo random number generator
   */
   public StrongPrimeGenerator (Random random) {
      super(random);
   }

   /**
    * Counts the bits of the absolute value, so 1024 gives 11 and 0 gives 0.
    */
   private static int bitLength (int value)
     {
     int              retVal = 0;

     if (value == 0)
        return 0;

     if (value < 0)
        value = -value;

     while (value > 0)
        {
        value = value >> 1;
        retVal++;
        }

     return retVal;
     }

   private BigInteger startP (int size, BigInteger start, BigInteger r, BigInteger s)
     {
     BigInteger       r_inverse;  // r^-1 mod s
     BigInteger       retVal;
     BigInteger       rs;
     BigInteger       s_inverse;  // s^-1 mod r

     rs = r.multiply (s);

     // Uses Fermat inverses, a^(q-2) mod q, which hold only because r and s are prime.
     r_inverse = r.modPow (s.subtract (TWO), s);
     s_inverse = s.modPow (r.subtract (TWO), r);
     // Combines the values by the Chinese remainder theorem: s*s_inverse is 1 mod r and 0 mod s,
     // and r*r_inverse is 0 mod r and 1 mod s. Their difference is therefore 1 mod r and -1 mod s.
     retVal = s.multiply (s_inverse);
     retVal = retVal.subtract (r.multiply (r_inverse));
     retVal = retVal.mod (rs);

     for (int index = size+1; index<start.bitLength (); index++)
        start.clearBit (index);

     start.setBit (size);
     start.setBit ((size-1));
     start.clearBit ((size-2));
     start.clearBit (size-3);

     // Adds the non-negative offset (retVal - start) mod rs, which gives the smallest value at or
     // above start in that class.
     retVal = start.add (retVal.subtract (start).mod (rs));

     return retVal;
     }

   private BigInteger startR (int size, BigInteger start, BigInteger t)
     {
     BigInteger       retVal;

     for (int index = size+1; index<start.bitLength (); index++)
        start.clearBit (index);

     start.setBit (size);
     start.clearBit (size-1);

     // Subtracting start mod t and adding one makes the result congruent to 1 modulo t, so
     // stepping by t keeps r = 1 mod t.
     retVal= start.subtract (start.mod (t)).add (One);

     if (retVal.bitLength () < size)
        retVal.add (t);

     return retVal;
     }

   private BigInteger getNumber (int size)
     {
     BigInteger       retVal;

     retVal = new BigInteger (size, _random);
     // Shifting left by one fills up to exactly size bits when the random value came out short.
     while (retVal.bitLength () < size)
        retVal = retVal.shiftLeft (1);

     return retVal;
     }

   public BigInteger getPrime (int size, byte[] Seed, int modulo, int residue, BigInteger Exponent) throws EPrimeParameterException
     {
     BigInteger       start;

     if (PrimeGenerator.validateResP (modulo, residue) == false)
        throw new EPrimeParameterException ("Invalid value of required residue: " + residue + " modulo " + modulo);

     // With a non-empty seed, 16 fresh random bytes are appended and the result reseeds the
     // generator. This works only when it is a SHASecureRandom or a SecureRandom; any other Random
     // keeps its state.
     if (Seed.length > 0)
      {
      byte[]         OldSeed = new byte[16];

      _random.nextBytes (OldSeed);

      byte[]         NewSeed = new byte[Seed.length + 16];

      System.arraycopy (Seed, 0, NewSeed, 0, Seed.length);
      System.arraycopy (OldSeed, 0, NewSeed, Seed.length, 16);

      try
       {
       ((SHASecureRandom)_random).setSeed (NewSeed);
       }
      catch (ClassCastException c2)
       {
       try
        {
        ((SecureRandom)_random).setSeed (NewSeed);
        }
       catch (ClassCastException c3) {}
       }
      }
     start = getNumber (size);
     return getPrime (size, start, modulo, residue, Exponent);
     }

   public BigInteger getPrime (int size, BigInteger start, int modulo, int residue, BigInteger Exponent) throws EPrimeParameterException
     {
     /*
      *  Parameter check
      */

     if (PrimeGenerator.validateResP (modulo, residue) == false)
        throw new EPrimeParameterException ("Invalid value of required residue: " + residue + " modulo " + modulo);

     try
      {
      if (Exponent.testBit (0) == false)
         throw new EPrimeParameterException ("Required exponent is even");
      }
     catch (NullPointerException npe)
      {
      Exponent = BigInteger.valueOf (1);
      }

     // Leaves room for the product r*s within p. For size 1024, bitLength gives 11, so size_r =
     // (1024-11-2)/2-2 = 503 and size_t = 503-9-2 = 492.
     int size_r = (size - bitLength (size) - 2) / 2 - 2;
     int size_t = size_r - bitLength (size_r) - 2;
     boolean          fFound = false;
     BigInteger       start_r;

     t = super.getPrime (size_t, 2, 1);
     // Captured before the loop, so s keeps the first size even if r later needs a larger one.
     int size_s = size_r;
     while (fFound == false)
      {
      try
       {
       start_r = startR (size_r, getNumber (size_r), t);
       r = getPrime (size_r, start_r, t, 2, 1, One);
       fFound = true;
       }
      catch (NoPrimeFoundException nofe)
       {
       // A failed search retries r with a fresh random start one bit longer.
       size_r++;
       }
      }

     s = getPrime (size_s, 2, 1);

     try
      {
      BigInteger step_p = r.multiply (s);
      BigInteger start_p = startP (size, start, r, s);
      // Stepping by r*s keeps both congruences while the inherited search sieves for the requested
      // residue and exponent.
      p = getPrime (size, start_p, step_p, modulo, residue, Exponent);
      return (p);
      }
     catch (NoPrimeFoundException nofe)
      {
      // On failure the whole construction restarts one bit larger, so the prime returned can be
      // longer than requested.
      start = start.shiftLeft (1);
      return getPrime (size+1, start, modulo, residue, Exponent);
      }
     }

   public BigInteger getPrime (BigInteger start, int modulo, int residue, BigInteger Exponent) throws EPrimeParameterException
     {
     int              size = start.bitLength ();

     return getPrime (size, start, modulo, residue, Exponent);
   }
}
