/*
 * Generates RSA key pairs: an initialize overload sets the parameter spec, randomness and prime
 * generator, then generateKeyPair builds P and Q from random seeds, derives the exponent pair and
 * wraps them as public and private keys. Without initialize, the 1024-bit RSAParameterSpec default
 * is used, and a SecureRandom and a PrimeGenerator over it are created on first generation. All
 * three fields persist between calls, so later pairs reuse the same spec and generators.
 */
package com.evvitec.security;

import com.evvitec.crypto.primes.EPrimeParameterException;
import com.evvitec.crypto.primes.PrimeGenerator;
import com.evvitec.security.spec.RSAParameterSpec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public class KeyPairGenerator {
    private static BigInteger ONE = BigInteger.valueOf(1);

    private Random _random;
    private RSAParameterSpec _parameterSpec = new RSAParameterSpec(1024);
    private PrimeGenerator _primeGenerator;

    public void initialize(int strength, Random random, PrimeGenerator primeGenerator) {
        _parameterSpec = new RSAParameterSpec(strength);
        _random = random;
        _primeGenerator = primeGenerator;
    }

    public void initialize(int strength, SecureRandom random) {
        initialize(strength, random, new PrimeGenerator(random));
    }

    public void initialize(AlgorithmParameterSpec params, Random random, PrimeGenerator primeGenerator) throws EInvalidAlgorithmParameterException {
        // A null spec keeps whatever spec was set before, initially the 1024-bit default; any
        // other class is rejected through the failed cast.
        if (params != null) {
            try {
                _parameterSpec = (RSAParameterSpec)params;
            }
            catch (ClassCastException ex) {
                throw new EInvalidAlgorithmParameterException("Incorrect parameter class");
            }
        }

        _random = random;
        _primeGenerator = primeGenerator;
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws EInvalidAlgorithmParameterException {
        initialize(params, random, new PrimeGenerator(random));
    }

    /**
     * Generate a key pair based on the parameters already set.
     *
     * The default modulus size is 1024 bits.
     *
     * @return RSA keypair
     */
    public KeyPair generateKeyPair() {
        BigInteger e = _parameterSpec.e;
        int size = _parameterSpec.strength;
        int modP   = _parameterSpec.modP;
        int resP   = _parameterSpec.resP;
        int modQ   = _parameterSpec.modQ;
        int resQ   = _parameterSpec.resQ;


        if (_random == null) {
            _random = new SecureRandom();
        }
        if (_primeGenerator == null) {
            _primeGenerator = new PrimeGenerator(_random);
        }

        // Seed of exactly size bits: if the random value has leading zero bits it is shifted left
        // until its top bit is set.
        BigInteger modulusSeed = new BigInteger(size, _random);
        if (modulusSeed.bitLength() < size) {
                modulusSeed = modulusSeed.shiftLeft(size - modulusSeed.bitLength());
        }

        int pSize = size/2 + size%2;  // for odd sized keys we generate P from 1 more bit than Q

        BigInteger pSeed = new BigInteger(pSize, _random);
        if (pSeed.bitLength() < pSize) {
                pSeed = pSeed.shiftLeft(pSize - pSeed.bitLength());
        }

        BigInteger P, Q;
        try {
            P = _primeGenerator.getPrime(pSeed, modP, resP, e);
            // Q is searched from seed/P, which pulls P*Q toward the size-bit seed; an
            // EPrimeParameterException or ArithmeticException here makes the method return null
            // rather than throw.
            Q  = _primeGenerator.getPrime(modulusSeed.divide(P), modQ, resQ, e);
        }
        catch (EPrimeParameterException ex) {
            return null;
        }
        catch (ArithmeticException ex) {
            return null;
        }

        BigInteger mod = P.multiply(Q);
        // If the product misses the requested bit length, generation starts over with fresh seeds;
        // there is no retry limit.
        if (mod.bitLength() != size) {
            return generateKeyPair();
        }

        BigInteger euler = P.subtract(ONE).multiply(Q.subtract(ONE));
        BigInteger d;
        try {
            if (e == null) {
                // With no public exponent, a random d below euler and coprime to it is drawn, and
                // e becomes its inverse.
                d = new BigInteger(size, _random);
                d = d.remainder(euler);

                while (d.gcd(euler).compareTo(ONE) != 0) {
                    d = new BigInteger(size, _random);
                    d = d.remainder(euler);
                }
                e = d.modInverse(euler);
            }
            else {
                // modInverse throws when e shares a factor with euler, which the catch below turns
                // into a null result.
                d = e.modInverse(euler);
            }
        }
        catch (ArithmeticException ex) {
            return null;
        }

        RSAPublicKey publicKey = new RSAPublicKey(mod, e);
        // The CRT key receives d, not e, and derives its per-prime values from it.
        if (_parameterSpec.crtRequired == false) {
            RSAPrivateKey privateKey = new RSAPrivateKey(mod, d);
            return new KeyPair(publicKey, privateKey);
        }
        else {
            RSAPrivateCrtKey privateKey = new RSAPrivateCrtKey(P,Q,d);
            return new KeyPair(publicKey, privateKey);
        }
    }
}
