/*
 * Miller-Rabin probable-prime test. A value is rejected at once when it is 1 or even, and accepted
 * at once when it is 2, 3, 5 or 7. Otherwise it is checked against base 2 and then against random
 * bases drawn from the Random given to the constructor, which is a SecureRandom by default. The
 * test stops at the first base that proves the value composite.
 */
package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.PrimeInt;

import java.security.SecureRandom;
import java.util.Random;

/*
 * Tests the supplied number to see if it is probably prime,
 * using the Miller-Rabin test with random bases.
 */
public class Primality
{
    private static PrimeInt ONE = PrimeInt.valueOf(1);
    private static PrimeInt TWO = PrimeInt.valueOf(2);
    private static int SEEDLENGTH = 20;
    private Random _random;
    /**
     * Number of extra random rounds used by the one-argument isProbablePrime; the loop runs while
     * i <= certainty, so 5 gives six bases in all, the first being 2.
     */
    private int _defaultCertainty = 5;

    public Primality()
    {
        _random = new SecureRandom();
    }

    public Primality(Random random)
    {
        _random = random;
    }

    /*
     * Tests arg for primality using the default certainty.
     */
    public boolean isProbablePrime(PrimeInt arg)
    {
        return isProbablePrime(arg, _defaultCertainty);
    }

    public boolean isProbablePrime(PrimeInt arg, int certainty)
    {
        boolean composite = false;
        boolean stopBase = false;
        PrimeInt THREE = PrimeInt.valueOf(3);

        if ( arg.compareTo(ONE) == 0 )
        {
            return false;
        }
        else
        {
            if (arg.compareTo(TWO) == 0)
            {
                return true;
            }
            else
            {
                if (arg.compareTo(THREE) == 0)
                {
                    return true;
                }
                else
                {
                    if (arg.compareTo(PrimeInt.valueOf(5)) == 0)
                    {
                        return true;
                    }
                    else
                    {
                        if (arg.compareTo(PrimeInt.valueOf(7)) == 0)
                        {
                            return true;
                        }
                    }
                }
            }
        }
        // arg - 1 is split as argOdd * 2^s; for example arg = 13 gives arg - 1 = 12 = 3 * 2^2, so
        // s = 2 and argOdd = 3.
        PrimeInt arg_1 = arg.subtract(ONE);

        // even numbers are not prime
        if (PrimeIntPlus.getLowestSetBit(arg) != 0)
        {
            return false;
        }
        // For odd arg, arg - 1 is even, so s is at least 1 here and the s == 0 branch only guards.
        int s = PrimeIntPlus.getLowestSetBit(arg_1);
        if (s == 0)
        {
            return false;
        }

        // arg - 1 = argOdd * 2^s
        PrimeInt argOdd = PrimeIntPlus.shiftRight(arg_1,s);
        PrimeInt base = TWO;

	/* Miller-Rabin witness test  */

        for (int i = 0; (i <= certainty) && (!composite); i++)
        {
            // Start from base^argOdd mod arg; a result of 1 already passes this base.
            PrimeInt argTest = base.modPow(argOdd, arg);
            stopBase = argTest.equals(ONE);
            // square repeatedly, looking for arg - 1
            for (int j = 0; (j < s) && (!stopBase); j++)
            {
                // Before each squaring, look for arg - 1; if it appears within s steps the base
                // passes. For arg = 13 and base 2: 2^3 mod 13 = 8, squared gives 64 mod 13 = 12,
                // found at j = 1.
                stopBase = (argTest.add(ONE).compareTo(arg) == 0);
                if (!stopBase)
                {
                    // a^(2^j) mod arg = (a^(2^(j-1)) )^2 mod arg
                    argTest = argTest.multiply(argTest);
                    argTest = argTest.remainder(arg);
                }
            }

            // Ending without reaching 1 or arg - 1 proves arg composite, which also ends the outer
            // loop.
            if (!stopBase)
            {
                composite = true;
            }
            else
            { // otherwise pick another random base
                // No new base is drawn after the last round.
                if (i < certainty)
                {
                    // Redraw until the base is at least 3 and not arg - 1. Bases 1 and arg - 1
                    // pass for every odd arg, 2 was the first base, and 0 gives 0, which would
                    // mark a prime as composite.
                    do
                    {
                        base = new PrimeInt(arg.bitLength(),
                                            _random);

                        base = base.remainder(arg);
                    } while (base.compareTo(THREE) == -1
                             || base.compareTo(arg_1) == 0);
                    //  base is between 3 and arg-2
                }
            }
        }
        return !composite;
    }
}
