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
 * 3DES in CBC mode. A 16-byte key is used as K1|K2|K1 and a 24-byte key as K1|K2|K3.
 */
public class Cipher3DesCBC extends CipherBlockCBCBase
{
	/**
	 * Round key schedules for the three 8-byte DES keys. Every engineInit overload rebuilds them.
	 */
	protected int _round_keys1[];
	protected int _round_keys2[];
	protected int _round_keys3[];

	/**
	 * DES3 CBC base constructor
	 * 
	 */
	public Cipher3DesCBC()
	{
		// 8 is the DES block size in bytes.
		super(8);
	}

	/**
	 * Initialises the Key before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The 16 or 24 byte 3DES key
	 * @param random
	 *          the RNG
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException
	{
		// Any opmode other than ENCRYPT_MODE is treated as decryption, including WRAP_MODE and
		// UNWRAP_MODE. These two fields are set before the key is checked, so they are changed
		// even when the key is then rejected.
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		// A key whose encoding is null, or is not 16 or 24 bytes, is refused before any round keys
		// are replaced. A null key throws NullPointerException from getEncoded instead.
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length != 24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		// keyPart is refilled for each key, so each copy must come right before the des_make_keys
		// call that reads it.
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes, 16, keyPart, 0, 8);
		else
			System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		// With a 16-byte key, the third schedule is built from bytes 0..7 again, so schedules 1
		// and 3 are equal.
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		// random is used at once, so a null SecureRandom throws NullPointerException after the
		// round keys are already set.
		_sran = random;
		_sran.nextBytes(_iv);
		// reset() comes last so that it sees the new round keys and IV.
		reset();
	}

	/**
	 * Initialises the Key before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The 16 or 24 byte 3DES key
	 * @param algParam
	 *          must be null, other parameters are not supported
	 * @param random
	 *          the RNG
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameters algParam,
			SecureRandom random) throws InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length != 24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes, 16, keyPart, 0, 8);
		else
			System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		_sran = random;
		// Only a null algParam is accepted. Any other value throws after the round keys have
		// already been replaced.
		if (algParam == null)
		{
			_sran.nextBytes(_iv);
		}
		else
		{
			throw new InvalidAlgorithmParameterException("Not supported");
		}
		reset();
	}

	/**
	 * Initialises the Key before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The 16 or 24 byte 3DES key
	 * @param params
	 *          the AlgorithmParameterSpec that might contain an IV
	 * @param random
	 *          the RNG
	 */
	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		byte[] keyBytes = key.getEncoded();
		if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length != 24))
			throw new InvalidKeyException("key does not contain a valid 3des key");
		// generate the round keys for all 3 keys
		byte[] keyPart = new byte[8];
		System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys1 = DesKernel.des_make_keys(keyPart);
		System.arraycopy(keyBytes, 8, keyPart, 0, 8);
		_round_keys2 = DesKernel.des_make_keys(keyPart);
		// check if its three key or two key 3des
		if (keyBytes.length == 24)
			System.arraycopy(keyBytes, 16, keyPart, 0, 8);
		else
			System.arraycopy(keyBytes, 0, keyPart, 0, 8);
		_round_keys3 = DesKernel.des_make_keys(keyPart);
		_sran = random;
		if (params == null)
		{
			_sran.nextBytes(_iv);
		}
		else
		{
			// Only IvParameterSpec is accepted; any other spec type throws.
			if (params instanceof IvParameterSpec)
			{
				IvParameterSpec ivspec = (IvParameterSpec) params;
				byte[] iv = ivspec.getIV();
				// The IV must be exactly BLOCK_SIZE bytes. An 8-byte IV is taken, while a 16-byte
				// IV is rejected rather than cut short.
				if (iv == null || iv.length != BLOCK_SIZE)
					throw new InvalidAlgorithmParameterException("IV not "
							+ BLOCK_SIZE + " bytes");
				System.arraycopy(iv, 0, _iv, 0, BLOCK_SIZE);
			}
			else
				throw new InvalidAlgorithmParameterException("Not supported");
		}
		reset();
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
	 * @param input
	 *          the input encrypted data
	 * @param ioffset
	 *          the offset within the input
	 * @param output
	 *          the output decrypted data
	 * @param ooffset
	 *          the offset within the output
	 */
	protected void decrypt(final byte[] input, final int ioffset,
			byte[] output, int ooffset)
	{
		DesKernel.des3_decrypt(_round_keys1, _round_keys2, _round_keys3, input,
				ioffset, output, ooffset);
	}

	/**
	 * block 3des encryption using the three round key sets.
	 * 
	 * @param input
	 *          the input plaintext data
	 * @param ioffset
	 *          the offset within the input
	 * @param output
	 *          The output encrypted data
	 * @param ooffset
	 *          the offset within the output
	 */
	protected void encrypt(final byte[] input, final int ioffset,
			byte[] output, int ooffset)
	{
		DesKernel.des3_encrypt(_round_keys1, _round_keys2, _round_keys3, input,
				ioffset, output, ooffset);
	}

}
