/*
 * Searches for probable primes of a set bit length, with a fixed odd residue modulo 2, 4, 8 or 16,
 * and optionally with candidate - 1 not divisible by e. A start with the right residue is chosen,
 * either random or from a seed. The step is made a multiple of modP so that every candidate keeps
 * that residue, and candidates are walked forward by step. Remainders modulo the first fifteen
 * primes are kept in the shared rem and steps arrays, so candidates with a small factor are
 * skipped cheaply. Only the survivors go to the Miller-Rabin test in Primality. The public
 * getPrime overloads retry with new starts or longer lengths when a search overruns its size.
 */
package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.PrimeInt;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class contains methods for generating primes to be used in
 * cryptographic algorithms.
 */
public class PrimeGenerator
{
    /**
     * int(1)
     */
    protected static PrimeInt One = PrimeInt.valueOf(1);

    protected Random _random;
    /**
     * Built with the same Random as the generator, so one source drives both the start values and
     * the test bases.
     */
    private Primality _primality;

    private static int BASELENGTH = 15;
    /**
     * Small primes used for trial division through running remainders; this array and BASELENGTH
     * must agree in length.
     */
    private static int[] base = {2,3,5,7,11,13,17,19,23,29,31,
                                 37,41,43,47};

    // remainders of the current candidate and of the step modulo the small primes
    private int[] rem;
    /**
     * rem[i] tracks the current candidate modulo base[i], and steps[i] tracks the step modulo
     * base[i]. Both are instance state, so searches on one instance must not overlap, and
     * initialiseArrays must run before nextCandidate.
     */
    private int[] steps;

    public PrimeGenerator()
    {
        _random = new SecureRandom();
        _primality = new Primality(_random);
    }

    public PrimeGenerator(Random random)
    {
        _random = random;
        _primality = new Primality(_random);
    }

    /**
     * getPrime returns a PrimeInt which is probably prime,
     * has bitlength "size", has the input start as its
     * possible starting value, which when divided by modP
     * leaves a remainder of resP, and for which "e" is
     * relatively prime.
     *
     * @param "start" The starting point in the search for
     * primes.
     */
    protected PrimeInt getPrime(int size, PrimeInt start,
                                PrimeInt step, int modP,
                                int resP, PrimeInt e)
        throws EPrimeParameterException, NoPrimeFoundException
    {
        if (!validateResP(modP,resP))
        {
            throw new EPrimeParameterException("Invalid value of required residue: "+ resP + " modulo " + modP);
        }

        if (!PrimeIntPlus.testBit(e, 0))
        {
            throw new EPrimeParameterException("Required exponent is even");
        }
        boolean foundStart = false;
        PrimeInt bigModP = PrimeInt.valueOf(modP);
        PrimeInt bigResP = PrimeInt.valueOf(resP);
        // Walk start by step at most modP times to reach residue resP. With start 10, step 3, modP
        // 4 and resP 1, 10 mod 4 = 2, and one step gives 13, with 13 mod 4 = 1. An even step with
        // a start of the wrong parity never matches and ends in the exception below.
        for (int i = 0; i < modP && !foundStart; i++)
        {
            if (bigResP.equals(start.mod(bigModP)))
            {
                foundStart = true;
            }
            else
            {
                start = start.add(step);
            }
        }

        if (foundStart)
        {
            // A remainder of bit length 0 is zero, so the step is doubled until it is a multiple
            // of modP and the residue holds for every later candidate; step 3 with modP 4 becomes
            // 6, then 12.
            while ((step.remainder(bigModP).bitLength()) != 0)
            {
                step = PrimeIntPlus.shiftLeft(step,1);
            }
            // The small-prime remainders must describe start before the first nextCandidate call.
            initialiseArrays(start, step);
            PrimeInt candidate = nextCandidate(start, step, e);

            // Candidates only grow, so once one exceeds size bits no later one can fit, and the
            // search ends in NoPrimeFoundException.
            while ( (!_primality.isProbablePrime(candidate)) &&
                    candidate.bitLength() == size )
            {
                candidate = nextCandidate(candidate, step, e);
            }
            if (candidate.bitLength() == size)
            {
                return candidate;
            }
            else
            {
                throw new NoPrimeFoundException();
            }
        }
        else
        {
            throw new EPrimeParameterException("Start " + "and step parameters do not match modP and resP");
        }
    }

    /**
     * getPrime returns a PrimeInt which is probably prime,
     * has bitlength "size", and which when divided by modP
     * leaves a remainder of resP
     *
     */
    public PrimeInt getPrime(int size, int modP, int resP)
        throws EPrimeParameterException
    {
        // e = 1 turns the e condition off, since every candidate leaves remainder 0 modulo 1,
        // never 1.
        return getPrime(size,modP,resP,One);
    }

    /**
     * getPrime returns a PrimeInt which is probably prime,
     * has bitlength "size", and which when divided by modP
     * leaves a remainder of resP, and for which "e" is
     * relatively prime.
     *
     */
    public PrimeInt getPrime(int size, int modP, int resP,
                             PrimeInt e)
        throws EPrimeParameterException
    {
        if (!validateResP(modP,resP))
        {
            throw new EPrimeParameterException("Invalid value of required residue: " + resP + " modulo " + modP);

        }
        if (!PrimeIntPlus.testBit(e, 0))
        {
            throw new EPrimeParameterException("Required exponent is even");
        }
        // The step equals modP, so adding it never changes the residue and the doubling loop does
        // nothing.
        PrimeInt step = PrimeInt.valueOf(modP);
        PrimeInt bigModP = PrimeInt.valueOf(modP);
        PrimeInt bigResP = PrimeInt.valueOf(resP);
        PrimeInt result = null;
        // Each round draws a fresh random start of size bits; a run that overruns the bit length
        // is repeated until one yields a prime.
        do
        {
            PrimeInt start = getStart(size,bigModP,bigResP);

            try
            {
                result =
		    getPrime(size,start,step,modP,resP,e);
            }
            catch (NoPrimeFoundException npf)
            {
                result = null;
            }
        }
        while (result == null);
        return result;
    }

    /**
     * getPrime returns a PrimeInt which is probably prime,
     * and which when divided by modP leaves a remainder of resP.
     * It takes "seed" as the starting point for its search.
     *
     */
    public PrimeInt getPrime(PrimeInt seed, int modP, int resP)
        throws EPrimeParameterException
    {
        return getPrime(seed, modP, resP, One);
    }

    /**
     * getPrime returns a PrimeInt which is probably prime,
     * which when divided by modP leaves a remainder of resP,
     * and for which "e" is relatively prime. It takes "seed"
     * as the starting point for its search.
     *
     */
    public PrimeInt getPrime(PrimeInt seed, int modP, int resP,
                             PrimeInt e)
        throws EPrimeParameterException
    {
        if (!validateResP(modP,resP))
        {
            throw new EPrimeParameterException("Invalid value of required residue: " + resP + " modulo " + modP);

        }

        // A null e makes testBit throw NullPointerException, which is caught and replaced by 1, so
        // a null e means no exponent condition.
        try
        {
            if (!PrimeIntPlus.testBit(e, 0))
            {
                throw new EPrimeParameterException("Required exponent is even");
            }
        }
        catch (NullPointerException npe)
        {
            e = PrimeInt.valueOf(1);
        }

        PrimeInt step = PrimeInt.valueOf(modP);
        PrimeInt bigModP = PrimeInt.valueOf(modP);
        PrimeInt bigResP = PrimeInt.valueOf(resP);

        // The adjusted start lies within modP - 1 of seed, and the first search keeps seed's bit
        // length.
        PrimeInt start = getStart(seed, bigModP, bigResP);
        boolean foundPrime = false;
        int length = seed.bitLength();
        while (!foundPrime)
        {
            try
            {
                return getPrime(length,start,
                             step,modP,resP,e);
            }
            catch (NoPrimeFoundException npf)
            {
                // Each failed length moves the search to values one bit longer.
                length++;
                // resume at the first value of the new length, less a step as start is never tried
                start = getStart(PrimeIntPlus.shiftLeft(One, length-1).subtract(step), bigModP, bigResP);
            }
        }

        return One;
    }

    // Private Methods

    /* getStart returns a random PrimeInt with bitlength
     * "size" which leaves a remainder of "resP" when divided by
     * "modP".
     *
     * @param size The bitlength of the prime we are looking for
     */
    private PrimeInt getStart(int size, PrimeInt bigModP,
                              PrimeInt bigResP)
    {
        PrimeInt start;
        do
        {
            // generate a possible seed for the prime search
            start = new PrimeInt(size,_random);
            // A short random value gets bit size-1 set, so it has exactly size bits.
            if (start.bitLength() < size)
            {
                start = PrimeIntPlus.setBit(start, size-1);
            }
            // Fixing the residue can push the value past size bits or below them, so the loop
            // draws again until the length is still size.
            start = getStart(start,bigModP,bigResP);

        }
        while (start.bitLength() != size);
        return start;
    }

    /* This method adjusts "seed" to a nearby number
     * which leaves a remainder of "resP" when divided by "modP".
     *
     * @param seed A arbitrary PrimeInt from which to start the search
     */
    private PrimeInt getStart(PrimeInt seed, PrimeInt bigModP,
			      PrimeInt bigResP)
    {
        // Adds resP - (seed mod modP), which may be negative: seed 14, modP 4 and resP 1 give 14 +
        // (1 - 2) = 13, while seed 13 stays 13.
        PrimeInt temp = seed.mod(bigModP);
        return seed.add(bigResP.subtract(temp));
    }

    /* this method generates the next candidate for primality
     *
     * @param start The last candidate tested for primality
     * @param step The interval between candidates which are
     * potentially prime (modP)
     * @param e The public exponent
     */
    private PrimeInt nextCandidate(PrimeInt start, PrimeInt step,
                                   PrimeInt e)
    {
        // An ArithmeticException raised in the loop makes the method return null.
        try
        {
            // The first value returned is at least one step past start, so start itself is never
            // tested.
            PrimeInt candidate = start;
            // Keep stepping while candidate mod e is 1, that is while e divides candidate - 1;
            // with e = 3, candidate 7 is skipped because 7 mod 3 = 1.
            do
            {
                candidate = nextSimpleCandidate(candidate, step);
            }
            while (candidate.remainder(e).compareTo(One) == 0);
            return candidate;
        }
        catch(ArithmeticException ae)
        {
            return null;
        }
    }

    /*
     * Checks that modP is 2, 4, 8 or 16 and that resP is an
     * odd residue modulo modP.
     *
     */
    public static boolean validateResP(int modP, int resP)
    {
        // Example: modP 8 with resP 3 passes, while resP 4 (even), resP 9 (not below modP) and
        // modP 6 all fail.
        if ( modP == 2 || modP == 4 || modP == 8 ||
             modP == 16 )
        {
            if (0 < resP && resP < modP && ((resP % 2) == 1) )
            {
                return true;
            }
        }
        return false;
    }

    private void initialiseArrays(PrimeInt start, PrimeInt step)
    {
        rem = new int[BASELENGTH];
        steps = new int[BASELENGTH];
        // Remainders are computed once here with PrimeInt division; after that, updateRemainders
        // keeps them with int arithmetic.
        for (int i = 0; i < BASELENGTH; i++)
        {
            rem[i] = (start.remainder(PrimeInt.valueOf(base[i]))).
		intValue();
            steps[i] = (step.remainder(PrimeInt.valueOf(base[i]))).
		intValue();
        }
    }

    private boolean updateRemainders()
    {
        boolean foundDivisor = false;
        int i;
        for (i = 0; i < BASELENGTH; i++)
        {
            // Every entry advances by one step, even when a divisor is found early, so rem stays
            // in line with the candidate.
            rem[i] = rem[i] + steps[i];
        }
        i = 0;
        // Entries are reduced only up to the first zero. Later entries stay unreduced until a
        // following call, but each remains congruent to the candidate modulo base[i].
        while ((!foundDivisor) && (i < BASELENGTH))
        {
            rem[i] = rem[i] % base[i];
            foundDivisor = (rem[i] == 0);
            i++;
        }
        return foundDivisor;
    }

    private PrimeInt nextSimpleCandidate(PrimeInt x, PrimeInt step)
    {
        // Each step added here matches one updateRemainders call, which keeps rem in line with
        // candidate; the loop stops at the first candidate with no factor among base.
        PrimeInt candidate = x.add(step);
        while (updateRemainders())
        {
            candidate = candidate.add(step);
        }
        return candidate;
    }
}
