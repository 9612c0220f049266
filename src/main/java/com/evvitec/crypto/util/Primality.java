/*
 * Tests whether a BigInteger is probably prime using Miller-Rabin rounds. The values 1, 2, 3, 5
 * and 7 and all even numbers are settled directly. The first round then uses base 2, and later
 * rounds draw random bases from the generator held by the instance.
 */
package com.evvitec.crypto.util;

import java.math.BigInteger;
import java.util.Random;

/**
 * Primality
 *
*/
public class Primality
{
	private static int SEEDLENGTH = 20;

	private Random _random;
	/**
	 * Number of extra rounds: a certainty of 5 runs six rounds in all, since the loop counts from
	 * 0 to certainty inclusive.
	 */
	private int _defaultCertainty=5;

	public Primality()
	{
		_random=new Random();
	}
	public Primality(Random random)
	{
		_random=random;
	}

	public boolean isProbablePrime(BigInteger candidate)
	{
		return isProbablePrime(candidate, _defaultCertainty);
	}

	public boolean isProbablePrime(BigInteger candidate, int certainty)
	{
		boolean composite=false;
		boolean stopBase=false;

		BigInteger ONE = BigInteger.valueOf(1);
		BigInteger TWO = BigInteger.valueOf(2);
		BigInteger THREE = BigInteger.valueOf(3);

		if (candidate.compareTo(ONE) == 0) {
			return false;
		}
		if (candidate.compareTo(TWO) == 0) {
			return true;
		}
		if (candidate.compareTo(THREE) == 0) {
			return true;
		}
		if (candidate.compareTo(BigInteger.valueOf(5)) == 0) {
			return true;
		}
		if (candidate.compareTo(BigInteger.valueOf(7)) == 0) {
			return true;
		}

		BigInteger candidateMinusOne = candidate.subtract(ONE);
		if (candidate.getLowestSetBit() != 0) {
			return false; // candidate is not odd
		}
		int s = candidateMinusOne.getLowestSetBit();
		if (s == 0) {
			return false;
		}
		// Writes candidate-1 as argOdd*2^s; for 13, 12 = 3*2^2, so s=2 and argOdd=3.
		BigInteger argOdd = candidateMinusOne.shiftRight(s);
		BigInteger base = TWO;
		for (int i = 0; i <= certainty && !composite; i++) {

			// get argument to test base^x mod candidate
			BigInteger argTest = base.modPow(argOdd, candidate);

			stopBase = argTest.equals(ONE);

			// do t^(2**j)* x mod candidate
			for (int j = 0; j < s && !stopBase; j++) {

				// A round passes once the value reaches candidate-1. For 13 with base 2, 2^3 mod
				// 13 = 8, and squaring gives 64 mod 13 = 12, so the round stops here.
				stopBase = argTest.add(ONE).compareTo(candidate) == 0;
		        if (!stopBase) {
					argTest = argTest.multiply(argTest);
					argTest = argTest.remainder(candidate);
				}

			}

			if (!stopBase) {
				composite = true;
			} else if (i < certainty) {
				do
				{
					// get new base with 3 <= base and base != candidate-1
					base = new BigInteger( candidate.bitLength(), _random );

					base = base.remainder( candidate );
				} while (  base.compareTo( THREE )==-1 || base.compareTo( candidateMinusOne ) ==0);
			}
		}
		return !composite;
	}

}
