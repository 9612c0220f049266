/*
 * Adapts this package's KeyPairGenerator to the JCA KeyPairGeneratorSpi. Both initialize methods
 * store a parameter spec and a random source, build a StrongPrimeGenerator on that random source,
 * and initialize a fresh inner generator with all three. When no initialize call has run,
 * generateKeyPair falls back to init, which uses 1024 bits and a new SecureRandom.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.primes.StrongPrimeGenerator;
import com.evvitec.security.EInvalidAlgorithmParameterException;
import com.evvitec.security.KeyPairGenerator;
import com.evvitec.security.spec.RSAParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public class KeyPairGeneratorRSA extends KeyPairGeneratorSpi {
	
	private StrongPrimeGenerator _primeGenerator;
	private KeyPairGenerator _kpg;
	private RSAParameterSpec _parameterSpec;
	private Random _random;
	
	public void initialize(int strength,SecureRandom random){
        // Strength below 512 is rejected before any field changes, so a failed call leaves the
        // previous configuration in place.
        if (strength < 512) 
        	throw new InvalidParameterException("Strength must be at least 512");
    
        _parameterSpec = new RSAParameterSpec(strength);
        
        _random = random;
        
        _primeGenerator = new StrongPrimeGenerator(_random);
        
        _kpg = new KeyPairGenerator();
        
        try {
			_kpg.initialize(_parameterSpec,_random,_primeGenerator);
		} catch (EInvalidAlgorithmParameterException eiape) {
	        	throw new InvalidParameterException(eiape.getMessage());
		}
	}
    
    public void initialize(AlgorithmParameterSpec params,SecureRandom random)
			throws InvalidAlgorithmParameterException {
    	
        // With null params the previous _parameterSpec is reused; if none was ever set, null is
        // passed on to the inner generator.
        if (params != null) {	// Use specified parameters
            try {
            	_parameterSpec = (RSAParameterSpec)params;
                // This unchecked exception is not caught by the ClassCastException handler below,
                // so it reaches the caller as is. By then _parameterSpec has already been
                // replaced.
                if (_parameterSpec.strength < 512) {
                    throw new InvalidParameterException("Strength must be at least 512");
                }
            } catch (ClassCastException cce) {
                throw new InvalidAlgorithmParameterException
                    		("Incorrect parameter class");
            }
        } 
                
        _random = random;
        
        _primeGenerator = new StrongPrimeGenerator(_random);
        
        _kpg = new KeyPairGenerator();
        
         try {
			_kpg.initialize(_parameterSpec,_random,_primeGenerator);
		} catch (EInvalidAlgorithmParameterException eiape) {
	        	throw new InvalidParameterException(eiape.getMessage());
		}
    }
	
	public KeyPair generateKeyPair(){
		// The default applies only while _kpg is null; once either initialize method has run, its
		// settings are kept for every later pair.
		if (_kpg == null) init();
	    return _kpg.generateKeyPair();
	}
	
    private void init() {
       	_random = new SecureRandom();
       	
       	_parameterSpec = new RSAParameterSpec(1024);
       	
       	_primeGenerator = new StrongPrimeGenerator(_random);
        
        _kpg = new KeyPairGenerator();
        
	    try {
			_kpg.initialize(_parameterSpec,_random,_primeGenerator);
		} catch (EInvalidAlgorithmParameterException eiape) {
	        throw new InvalidParameterException(eiape.getMessage());
		}
    }
}
