package com.evvitec.crypto.primes;

import java.math.BigInteger;
import java.util.Random;

/**
 * Implementation of the Miller-Rabin primality test
 */
public class Primality {
   private static BigInteger ONE = BigInteger.valueOf(1);
   private static BigInteger TWO = BigInteger.valueOf(2);
   private Random           _random;
   /**
    * Number of random witnesses used by the one-argument test, in addition to the fixed base 2.
    */
   private static final int number_of_base = 5;
   private int _defaultCertainty = number_of_base;

   public Primality() {      
      _random = new Random();
   }

   public Primality (Random random) {       
      _random = random;
   }

   public boolean isProbablePrime (BigInteger n) {
      return isProbablePrime(n, _defaultCertainty);
   }

   public boolean isProbablePrime (BigInteger n, int uNumberOfWitnesses) {
      boolean  composite = false;
      boolean  breakout = false;
      
      BigInteger base;
      BigInteger result;
      BigInteger three = BigInteger.valueOf(3L);

      // The values 1, 2, 3, 5 and 7 are answered without any witness rounds.
      if (n.equals(ONE))
         return (false);
      if (n.equals(TWO))
         return true;
      if (n.equals(three))
         return true;
      if (n.equals(BigInteger.valueOf(5L)))
         return true;
      if (n.equals(BigInteger.valueOf(7L)))
         return true;

      BigInteger nMinusOne = n.subtract (ONE);
      /*
       *  Reject even values, then split n-1 into 2^s * m with m odd.
       */
      if (n.getLowestSetBit() != 0)
         return (false);
      int s = nMinusOne.getLowestSetBit();

      if (s == 0)
         return (false);
      BigInteger m  = nMinusOne.shiftRight (s);

      /*
       *  One test with base 2, followed by uNumberOfWitnesses tests with random bases.
       */
      int uRemainingInternalExponentWitness = uNumberOfWitnesses;

      // Runs uNumberOfWitnesses + 1 rounds, base 2 first and then random bases, and stops at the
      // first round that shows compositeness.
      for (base = TWO;  uRemainingInternalExponentWitness >= 0 && composite == false;  uRemainingInternalExponentWitness--) {
         result = base.modPow (m, n);
         breakout = result.equals (ONE);

         // Squares at most s times. Reaching n-1, which is -1 modulo n, also
         // passes the round.
         for (int index = 0;  index < s  &&  breakout == false;  index++) {
            if (breakout == false)
               breakout = result.add (ONE).equals (n);

            if (breakout == false) {
               result = result.multiply (result);
               result = result.remainder (n);
            }
         }
         if (breakout == false)
            composite = true;
         else
            if (uRemainingInternalExponentWitness > 0) {
               // Draws again until 3 <= base <= n-2. The remainder already keeps base
               // below n.
               do {
                     base = new BigInteger (n.bitLength(), _random);
                     base = base.remainder (n);
               } while (base.compareTo (three) == -1 || base.compareTo (nMinusOne) == 0);
            }
      }
      return (composite == false);
   }

}
