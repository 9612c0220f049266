/*
 * Supplies RC2 as the single-block cipher for CipherBlockCBCBase with a fixed 8-byte block.
 * Initialisation sets direction and _holdBack, works out the effective key bits, builds the
 * expanded key with rc2Kernel.makekeys into exp_key, fills _iv and calls reset(). The block
 * methods copy the input block to output and let rc2Kernel transform it there in place.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.rc2.rc2Kernel;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;

/**
 * This class implements RC2 in CBC mode. It's essentially a wrapper around
 * the rc2Kernel class 
 */
public class CipherRC2CBC extends CipherBlockCBCBase { 
	/**
	 * Constructor
	 */
	public CipherRC2CBC() {
		super(8); // hard-coded block size
	}

	/**
	 * @exception InvalidKeyException
	 *                does not contain a valid rc2 key
	 */
	protected void engineInit(int opmode, Key key,
			SecureRandom random) throws InvalidKeyException {
		_encrypting = (opmode == Cipher.ENCRYPT_MODE);
		_holdBack = (_encrypting)?0:1;

		try {
			// Without parameters the effective key bits equal the full key length, so a 16-byte
			// key gives 128; a ClassCastException from key handling is reported as
			// InvalidKeyException.
			ekb = key.getEncoded().length * 8;
			exp_key = rc2Kernel.makekeys(key.getEncoded(), ekb);
		} catch (ClassCastException cce) {
			throw new InvalidKeyException("Not a valid RC2 key!");
		}

		_sran = random;
        // With no parameters the IV is always drawn from the supplied SecureRandom.
        _sran.nextBytes(_iv);
		reset(); // sub-class specific reset
	}
	  
	protected void engineInit(int opmode, Key key,
			AlgorithmParameters algParam, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// AlgorithmParameters are never accepted, not even null, and nothing is initialised before
		// the throw.
		throw new InvalidAlgorithmParameterException("Not supported");
	}

	protected void engineInit(int opmode, Key k,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		_encrypting = (opmode == Cipher.ENCRYPT_MODE);
		_holdBack = (_encrypting)?0:1;
		// A null spec fails this instanceof test and is refused; the spec must carry an 8-byte IV
		// and supplies ekb itself.
		if (params instanceof RC2ParameterSpec) {
			RC2ParameterSpec spec = (RC2ParameterSpec) params;
			byte[] iv = spec.getIV();
			if ((iv == null) || (iv.length != BLOCK_SIZE)) {
				throw new InvalidAlgorithmParameterException("IV not "
					+ BLOCK_SIZE + " bytes");
			}
			System.arraycopy(iv, 0, _iv, 0, BLOCK_SIZE);
			ekb = spec.getEffectiveKeyBits();

			try {
				exp_key = rc2Kernel.makekeys(k.getEncoded(), ekb);
			} catch (ClassCastException cce) {
				throw new InvalidKeyException("Not a valid RC2 key!");
			}
			_sran = random;
            reset(); // sub-class specific reset
		} else {
			throw new InvalidAlgorithmParameterException("Not supported");
		}
	}

	protected void decrypt(byte[] input, int ioffset, byte[] output,
			int ooffset) {
		// The block is copied first because rc2Kernel works in place on output, which leaves the
		// input unchanged when the arrays differ.
		System.arraycopy(input, ioffset, output, ooffset, BLOCK_SIZE);
		rc2Kernel.decrypt(exp_key, output, ooffset);
	}

	protected void encrypt(byte[] input, int ioffset, byte[] output,
			int ooffset) {
		System.arraycopy(input, ioffset, output, ooffset, BLOCK_SIZE);
		rc2Kernel.encrypt(exp_key, output, ooffset);
	}
	
	/**
	 * Expanded key from makekeys, replaced on every successful init.
	 */
	private int[] exp_key;

	/**
	 * Effective key bits last passed to makekeys.
	 */
	private int ekb;
}
