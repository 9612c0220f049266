/*
 * Supplies DES as the single-block cipher for CipherBlockCBCBase, with an 8-byte block. Each
 * engineInit overload records the direction, sets _holdBack to 1 only when not encrypting,
 * requires the key to encode to exactly 8 bytes, expands it with DesKernel.des_make_keys into
 * _round_keys, settles _iv and then calls reset(). encrypt and decrypt hand one block and its
 * offsets straight to DesKernel with those round keys.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.des.DesKernel;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class implements DES in CBC mode. it's essentially
 * a wrapper around the DesKernel utility class.
 */
public class CipherDesCBC extends CipherBlockCBCBase
{
    /**
     * Constructor
     */
    public CipherDesCBC() {
        super(8);
    }

	/**
	 * Any opmode other than Cipher.ENCRYPT_MODE counts as decryption, and on this path the IV is
	 * always drawn from the given SecureRandom.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        _encrypting = (opmode == Cipher.ENCRYPT_MODE);
        _holdBack = (_encrypting)?0:1;
        byte[] temp = key.getEncoded();        
        if((temp == null)||(temp.length != 8)) { 
            throw new InvalidKeyException("key does not contain a valid des key");
        }
        _round_keys = DesKernel.des_make_keys(temp);
        _sran = random;
        _sran.nextBytes(_iv);
        reset(); // sub-class specific reset
    }

    /**
     * A non-null AlgorithmParameters is always refused, but only after the key has been checked,
     * so an invalid key is reported first.
     */
    protected void engineInit(int opmode, Key key, AlgorithmParameters algParam, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        _encrypting = (opmode == Cipher.ENCRYPT_MODE);
        _holdBack = (_encrypting)?0:1;
        byte[] temp = key.getEncoded();
        if((temp == null)||(temp.length != 8)) {
            throw new InvalidKeyException("key does not contain a valid des key");
        }
        _round_keys = DesKernel.des_make_keys(temp);
        _sran = random;
        if(algParam != null) {
            throw new InvalidAlgorithmParameterException("Not supported");
        } else {
            _sran.nextBytes(_iv);
        }       
        reset(); // sub-class specific reset
    }

    /**
     * Only an IvParameterSpec whose IV is exactly BLOCK_SIZE (8) bytes is accepted and copied into
     * _iv; a null spec falls back to a random IV and any other spec type is refused.
     */
    protected void engineInit(int opmode, Key k, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {
        _encrypting = (opmode == Cipher.ENCRYPT_MODE);
        _holdBack = (_encrypting)?0:1;
        byte[] key = k.getEncoded();
        if ((key == null) || (key.length != 8)) {
            throw new InvalidKeyException("key does not contain a valid des key");
        }
        _round_keys = DesKernel.des_make_keys(key);
        _sran = random;
        if (params != null) {
            if (params instanceof IvParameterSpec) {
                IvParameterSpec ivspec = (IvParameterSpec) params;

                byte[] temp = ivspec.getIV();
                if((temp == null) || (temp.length != BLOCK_SIZE)) {
                    throw new InvalidAlgorithmParameterException("IV not "
                        + BLOCK_SIZE + " bytes");
                }
                System.arraycopy(temp, 0, _iv, 0, BLOCK_SIZE);
            } else {
                throw new InvalidAlgorithmParameterException("Not supported");
            }
        } else {
            _sran.nextBytes(_iv);
        }
        reset(); // sub-class specific reset
    }

	/**
	 * Both block methods read _round_keys, so they need one of the engineInit calls to have run
	 * first.
	 */
	protected void decrypt( byte[] input, int ioffset, byte[] output, int ooffset)
	{
		DesKernel.des_decrypt(_round_keys, input, ioffset, output, ooffset);
	}

	protected void encrypt( byte[] input, int ioffset, byte[] output, int ooffset)
	{
		DesKernel.des_encrypt(_round_keys, input, ioffset, output, ooffset);
	}

	/**
	 * Expanded key schedule, rebuilt on every init.
	 */
	protected int[] _round_keys;
}
