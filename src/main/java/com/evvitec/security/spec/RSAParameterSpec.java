/*
 * Holds the requirements for generating an RSA key: the modulus strength in bits, an optional odd
 * public exponent, a residue condition for each prime, and whether CRT values are wanted. The
 * fields are public, so callers may read or overwrite them after construction. The constructors
 * check the exponent and residue pairs only once, when the object is built.
 */
package com.evvitec.security.spec;

import com.evvitec.crypto.primes.EPrimeParameterException;
import com.evvitec.crypto.primes.PrimeGenerator;

import java.math.BigInteger;

public class RSAParameterSpec implements java.security.spec.AlgorithmParameterSpec {
    // attributes
    public int strength=1024;
    /**
     * Null means that no particular exponent is required.
     */
    public BigInteger e=null;
    public int modP=2;
    public int resP=1;
    public int modQ=2;
    public int resQ=1;
    public boolean crtRequired=true;

    public RSAParameterSpec(int strength_par) {
	strength=strength_par;
    }

    public RSAParameterSpec(
			    int strength_par,
			    BigInteger e_par) throws EPrimeParameterException {
	strength=strength_par;
	try{
	    // testBit(0) reads the low bit, so 65537 passes and 4 throws. A null e_par throws
	    // NullPointerException here, which is caught below and leaves e null.
	    if(!e_par.testBit(0)) {
		throw new EPrimeParameterException("Required exponent is even");
	    }
	    e=copyBigInteger(e_par);
	}
	catch(NullPointerException ex) {e=null;}
    }

    public RSAParameterSpec(
			    int strength_par,
			    int modP_par,
			    int resP_par,
			    int modQ_par,
			    int resQ_par,
			    BigInteger e_par) throws EPrimeParameterException {
	strength=strength_par;
	try{
	    if(!e_par.testBit(0)) {
		throw new EPrimeParameterException("Required exponent is even");
	    }
	    e=copyBigInteger(e_par);
	}
	catch(NullPointerException ex) {e=null;}
	// The exponent is checked before the residues. Any failed check throws, so a partly set spec
	// never reaches the caller.
	if(!PrimeGenerator.validateResP(modP_par, resP_par)) {
	    throw new EPrimeParameterException(
					       "Invalid requierment"+
					       " of the residue of"+
					       " the prime.");
	}
	modP=modP_par;
	resP=resP_par;
	if(!PrimeGenerator.validateResP(modQ_par,resQ_par)) {
	    throw new EPrimeParameterException(
					       "Invalid requierment"+
					       " of the residue of"+
					       " the prime.");
	}
	modQ=modQ_par;
	resQ=resQ_par;
    }

    public void noCrt() {
	crtRequired=false;
    }

    private BigInteger copyBigInteger(BigInteger arg) {
	try{
	    // shiftRight(0) yields a value equal to arg; a null arg gives null.
	    return arg.shiftRight(0);
	}
	catch(NullPointerException e) {
	    return null;
	}
    }
}
