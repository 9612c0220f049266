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
 * 3DES in ECB mode. A 16-byte key acts as K1|K2|K1 and a 24-byte key as K1|K2|K3.
 */
public class Cipher3DesECB extends CipherBlockECBBase
{
	/**
	 * One DES round key schedule per 8-byte key part, rebuilt on every init.
	 */
	protected int _round_keys1[];
	protected int _round_keys2[];
	protected int _round_keys3[];

	/**
	 * DES3 ECB base constructor
	 *
	 */
	public Cipher3DesECB()
	{
		// 8 is the DES block size in bytes.
		super(8);
	}

	/**
	 * Initialises the Key before use
	 *
	 * @param opmode       DECRYPT_MODE or ENCRYPT_MODE
	 * @param key          The 16 or 24 byte 3DES key
	 * @param random       the RNG
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException
	{
		// Every opmode except ENCRYPT_MODE counts as decryption. Both fields are assigned before
		// the key check, so a rejected key still leaves them changed.
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		// Only 16- or 24-byte encodings pass. The check runs before any schedule is replaced, and
		// a null key throws NullPointerException on getEncoded.
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length!=24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		// keyPart is reused as the buffer for each key part, so each copy has to precede the
		// des_make_keys call that consumes it.
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes,16,keyPart, 0, 8);
		else
			System.arraycopy(keyBytes,0,keyPart, 0, 8);
		// For a 16-byte key this schedule comes from bytes 0..7, the same as the first.
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		// A null SecureRandom throws NullPointerException here, after the schedules are already
		// built.
		_sran = random;
		_sran.nextBytes(_iv);
		reset(); // sub-class specific reset
	}

	/**
	 * Initialises the Key before use
	 *
	 * @param opmode       DECRYPT_MODE or ENCRYPT_MODE
	 * @param key          The 16 or 24 byte 3DES key
	 * @param algParam     must be null, other parameters are not supported
	 * @param random       the RNG
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameters algParam,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length!=24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes,16,keyPart, 0, 8);
		else
			System.arraycopy(keyBytes,0,keyPart, 0, 8);
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		_sran = random;
		// Any non-null algParam throws, but only after the round keys have been replaced.
		if (algParam == null)
		{
			_sran.nextBytes(_iv);
		}
		else
		{
			throw new InvalidAlgorithmParameterException("Not supported");
		}
		reset(); // sub-class specific reset
	}

	/**
	 * Initialises the Key before use
	 *
	 * @param opmode       DECRYPT_MODE or ENCRYPT_MODE
	 * @param key          The 16 or 24 byte 3DES key
	 * @param params       the AlgorithmParameterSpec that might contain an IV
	 * @param random       the RNG
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length!=24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes,16,keyPart, 0, 8);
		else
			System.arraycopy(keyBytes,0,keyPart, 0, 8);
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		_sran = random;
		if (params == null)
		{
			_sran.nextBytes(_iv);
		}
		else
		{
			// Spec types other than IvParameterSpec throw.
			if (params instanceof IvParameterSpec)
			{
				IvParameterSpec ivspec = (IvParameterSpec) params;
				byte[] iv = ivspec.getIV();
				// Exactly BLOCK_SIZE bytes are required, e.g. 8. Longer or shorter IVs are
				// rejected, not trimmed or padded.
				if (iv == null || iv.length != BLOCK_SIZE)
					throw new InvalidAlgorithmParameterException("IV not "
							+ BLOCK_SIZE + " bytes");
				System.arraycopy(iv, 0, _iv, 0, BLOCK_SIZE);
			}
			else
				throw new InvalidAlgorithmParameterException("Not supported");
		}
		reset(); // sub-class specific reset
	}

    /**
     * @return 112 bits
     */
	protected int engineGetKeySize(Key k) throws InvalidKeyException
	{
		return 112;
	}


	/**
	 * block 3des decryption using the three round key sets.
	 *
	 * @param input   the input encrypted data
	 * @param ioffset the offset within the input
	 * @param output  the output decrypted data
	 * @param ooffset the offset within the output
	 */
	protected void decrypt(final byte[] input, final int ioffset,
			byte[] output, int ooffset)
	{
		DesKernel.des3_decrypt(_round_keys1, _round_keys2, _round_keys3,
				input, ioffset, output, ooffset);
	}

	/**
	 * block 3des encryption using the three round key sets.
	 *
	 * @param input   the input plaintext data
	 * @param ioffset the offset within the input
	 * @param output  The output encrypted data
	 * @param ooffset the offset within the output
	 */
	protected void encrypt(final byte[] input, final int ioffset,
			byte[] output, int ooffset)
	{
		DesKernel.des3_encrypt(_round_keys1, _round_keys2, _round_keys3,
				input, ioffset, output, ooffset);
	}

}
