package com.evvitec.crypto.primes;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 *   Class to generate primes of a given size whose residue
 *   modulo modP equals resP, optionally skipping candidates
 *   congruent to 1 modulo a given exponent.
 */
public class PrimeGenerator {
   protected static BigInteger One = BigInteger.valueOf(1);
   protected Random            _random;
   private Primality           _primality;

   private static int BASELENGTH = 15;
   // the first 15 primes, used for sieving candidates
   private static int[] base = {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47};

   /**
    * rem[i] holds the current candidate modulo base[i], and steps[i] holds the step modulo
    * base[i]. updateRemainders keeps both in line with each new candidate.
    */
   private int[] rem;
   private int[] steps;

   public PrimeGenerator() {
      _random = new SecureRandom();
      _primality = new Primality(_random);
   }

   /**
    *  Constructor with a caller supplied random number generator
    *  @param random Random object to be used as pseudo random number generator
    */
   public PrimeGenerator (Random random) {
      _random = random;
      _primality = new Primality(_random);
   }

   /**
    *   Searches upward from start in steps of uStep for a prime of exactly size bits
    *   with the required residue modulo modulus, skipping candidates congruent to 1
    *   modulo Exponent.
    *   @throws EPrimeParameterException for inconsistent or illegal parameters
    *   @throws NoPrimeFoundException if the search leaves the required bit length
    *   @return the prime found
    */
   protected BigInteger getPrime (int size, BigInteger start, BigInteger uStep, int modulus, int residue, BigInteger Exponent) throws EPrimeParameterException, NoPrimeFoundException {
      BigInteger candidate;

      /*
       *  Parameter check
       */

      if (validateResP (modulus, residue) == false)
         throw new EPrimeParameterException ("Invalid value of required residue: " + residue + " modulo " + modulus);

      if (Exponent.testBit(0) == false)
         throw new EPrimeParameterException ("Required exponent is even");

      boolean  result = false;
      BigInteger bnModulo = BigInteger.valueOf(modulus);
      BigInteger bnResidue = BigInteger.valueOf(residue);

      // Advances start by uStep at most modulus times until start is congruent to residue. For
      // example, modulus 4, residue 3, start 10 and step 1 give 11.
      for (int index = 0;  index < modulus  && result == false;  index++) {
            if (bnResidue.equals (start.mod(bnModulo)))
                  result = true;
            else
                  start = start.add (uStep);
      }

      // Fails when no multiple of uStep reaches the residue class, for example an even step with
      // an even start.
      if (result == false)
         throw new EPrimeParameterException ("Start and step parameters do not match modP and resP");

      // Double the step until it is a multiple of the modulus

      while (uStep.remainder(bnModulo).bitLength() != 0)
            uStep = uStep.shiftLeft(1);

      /**
       *   The sieving algorithm initialization
       */
      initialiseArrays(start, uStep);
      /**
       *   Get the next candidate. Quickly removes numbers divisible by any 
       *   prime less than or equal to 47, the first 15 primes.
       */
      candidate = nextCandidate(start, uStep, Exponent);

      // The search stops once a candidate outgrows size bits. Because the step was doubled to a
      // multiple of modulus, every candidate keeps the required residue.
      while (_primality.isProbablePrime(candidate) == false && candidate.bitLength() == size)
         candidate = nextCandidate(candidate, uStep, Exponent);
      if (candidate.bitLength() != size)
         throw new NoPrimeFoundException();

 return candidate;
   }

   public BigInteger getPrime (int size, int modulo, int residue) throws EPrimeParameterException {
      return getPrime (size, modulo, residue, One);
   }

   public BigInteger getPrime (int size, int modulo, int residue, BigInteger Exponent) throws EPrimeParameterException {
      BigInteger candidate;
      /*
       *  Parameter check
       */

      if (validateResP (modulo, residue) == false)
         throw new EPrimeParameterException ("Invalid value of required residue: " + residue + " modulo " + modulo);

      if (Exponent.testBit(0) == false)
         throw new EPrimeParameterException ("Required exponent is even");

      /*
      *   If no prime is found from the random start value,
      *   the process restarts with a new random start value
      */
      BigInteger step = BigInteger.valueOf(modulo);
      BigInteger target = BigInteger.valueOf(residue);

  // If the search fails, the method calls itself recursively with a fresh random start.
  candidate = getStart (size, step, target);

  try {
   candidate = getPrime (size, candidate, step, modulo, residue, Exponent);
  } catch (NoPrimeFoundException nofe) {
   candidate = getPrime (size, modulo, residue, Exponent);
  }

      return (candidate);
   }

   public BigInteger getPrime (BigInteger seed, int modulo, int residue) throws EPrimeParameterException {
      return getPrime (seed, modulo, residue, One);
   }

   public BigInteger getPrime (BigInteger seed, int modulo, int residue, BigInteger Exponent) throws EPrimeParameterException {
      int           size = seed.bitLength();
      boolean       fFound = false;
      BigInteger    candidate;

      /*
       *  Parameter check
       */

      if (validateResP (modulo, residue) == false)
         throw new EPrimeParameterException ("Invalid value of required residue: " + residue + " modulo " + modulo);
      try {
         if (Exponent.testBit(0) == false)
            throw new EPrimeParameterException ("Required exponent is even");
      } catch (NullPointerException npe) {
         Exponent = BigInteger.valueOf(1);
      }

      BigInteger step = BigInteger.valueOf(modulo);
      BigInteger target = BigInteger.valueOf(residue);
      // The start is moved into the residue class and may fall slightly below seed. For
      // example, seed 100, modulo 8 and residue 1 give 97.
      BigInteger startValue = getStart (seed, step, target);

      // On failure the size limit grows by one bit and the search resumes at the first value of
      // the new size (a step below it, as the start itself is never tried), so the prime may be
      // longer than seed.
      while (fFound == false) {
         try {
            candidate = getPrime (size, startValue, step, modulo, residue, Exponent);
            fFound = true;
            return (candidate);
         } catch (NoPrimeFoundException nofe) {
            size++;
            startValue = getStart (One.shiftLeft (size-1).subtract (step), step, target);
         }
      }
      return (One);
   }

   /**
    * Draws a random value with its top bit forced. It retries if moving it into the residue class
    * changes its bit length.
    */
   private BigInteger getStart (int size, BigInteger bigModP, BigInteger bigResP) {
      BigInteger start = new BigInteger (size, _random);

      if (start.bitLength() < size)
         start = start.setBit (size-1);

      start = getStart (start, bigModP, bigResP);
      if (start.bitLength() != size)
         return getStart (size, bigModP, bigResP);
      else
         return (start);
   }

   private BigInteger getStart (BigInteger seed, BigInteger bigModP, BigInteger bigResP) {
      // mod is never negative, so the result is congruent to bigResP and lies less than bigModP
      // from seed.
      BigInteger temp = seed.mod (bigModP);

      return seed.add (bigResP.subtract (temp));
   }

   /**
    * Skips candidates that are 1 modulo Exponent. With Exponent 1 every remainder is 0, so nothing
    * is skipped. Exponent 0 makes the method return null.
    */
   private BigInteger nextCandidate (BigInteger start, BigInteger step, BigInteger Exponent) {
      BigInteger candidate;
      try {
         do {
            candidate = nextSimpleCandidate(start, step);
            start = candidate;
         } while (candidate.remainder (Exponent).compareTo (One) == 0);
      } catch (ArithmeticException ae) { return null; }
   
         return candidate;
   }

   /**
    * Only the moduli 2, 4, 8 and 16 and odd residues below the modulus are accepted, so every
    * candidate is odd. For example, modulo 8 allows 1, 3, 5 and 7.
    */
   public static boolean validateResP(int modulo, int residue) {
      if (! (modulo == 2 || modulo == 4 || modulo == 8 || modulo == 16))
            return false;
      if (0 < residue && residue < modulo && residue%2 == 1)
            return true;
      else
            return false;
   }

   private void initialiseArrays(BigInteger start, BigInteger step) {
      rem = new int[BASELENGTH];
      steps = new int[BASELENGTH];
      for (int i=0; i<BASELENGTH; i++) {
         rem[i] = (start.remainder(BigInteger.valueOf(base[i]))).intValue();
         steps[i] = (step.remainder(BigInteger.valueOf(base[i]))).intValue();
      }
   }

   /**
    * Every remainder advances by one step. Reduction stops at the first sieving prime that divides
    * the candidate, so later entries can stay unreduced until a later call. Their residues stay
    * correct.
    */
   private boolean updateRemainders() {
      int i;
      boolean divisible = false;
   
      for (i=0; i<BASELENGTH; i++)
         rem[i] += steps[i];
      i=0;
      while (!divisible && (i<BASELENGTH)) {
         rem[i] %= base[i];
         divisible = (rem[i] == 0);
         i++;
      }

      return divisible;
   }

   /**
    * Returns at least start+step and never start itself. rem must describe start on entry.
    */
   private BigInteger nextSimpleCandidate(BigInteger start, BigInteger step) {
      BigInteger candidate;

      candidate = start.add(step);
      while (updateRemainders())
         candidate = candidate.add(step);
      return candidate;
   }
}
