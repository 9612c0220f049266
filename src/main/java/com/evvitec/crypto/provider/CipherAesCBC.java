package com.evvitec.crypto.provider;

import com.evvitec.crypto.aes.AesKernel;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements a javax JCE cipher provider for AES128 CBC block cipher mode.
 * 
 */
public class CipherAesCBC extends CipherBlockCBCBase
{
	/**
	 * Separate AES-128 schedules for encryption and decryption. Both are built on every init,
	 * whatever the opmode.
	 */
	protected int[][] _round_keys_encrypt;
	protected int[][] _round_keys_decrypt;

	/**
	 * AES CBC base constructor
	 * 
	 */
	public CipherAesCBC()
	{
		// 16 is the AES block size in bytes.
		super(16);
	}

	/**
	 * Initialises the SecretKeyAes before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The SecretKeyAes key
	 * @param random
	 *          the RNG
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random)
			throws InvalidKeyException
	{
		// Every opmode except ENCRYPT_MODE is handled as decryption. These fields change even if
		// the key is then rejected.
		_encrypting = opmode == Cipher.ENCRYPT_MODE;
		_holdBack = (_encrypting) ? 0 : 1;
		try
		{
			// A null key passes this cast and throws NullPointerException on getEncoded. A
			// SecretKeyAes goes to makekeys with no length check here.
			SecretKeyAes aesKey = (SecretKeyAes) key;
			_round_keys_encrypt = AesKernel.makekeys_encrypt_128(aesKey.getEncoded());
			_round_keys_decrypt = AesKernel.makekeys_decrypt_128(aesKey.getEncoded());
		}
		catch (ClassCastException cce)
		{
			// in case it was "SecretKeySpec"... support that too
			try
			{
				// Any other Key type fails this cast as well and is reported as
				// InvalidKeyException.
				SecretKeySpec sks = (SecretKeySpec) key;
				byte[] key_material = sks.getEncoded();
				// Only 16-byte keys are accepted, so 24- and 32-byte AES keys are rejected. This
				// exception is not a ClassCastException, so it reaches the caller unchanged.
				if (key_material == null || key_material.length != 16)
				{
					throw new InvalidKeyException(
							"SecretKeySpec does not contain a valid AES key");
				}
				_round_keys_encrypt = AesKernel.makekeys_encrypt_128(key_material);
				_round_keys_decrypt = AesKernel.makekeys_decrypt_128(key_material);
			}
			catch (ClassCastException cce2)
			{
				throw new InvalidKeyException("Not a valid AES key!");
			}
		}
		// A null SecureRandom throws NullPointerException here, after the schedules are set.
		_sran = random;
		_sran.nextBytes(_iv);
		reset();
	}

	/**
	 * Initialises the Key before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The SecretKeyAes key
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
		try
		{
			SecretKeyAes aesKey = (SecretKeyAes) key;
			_round_keys_encrypt = AesKernel.makekeys_encrypt_128(aesKey.getEncoded());
			_round_keys_decrypt = AesKernel.makekeys_decrypt_128(aesKey.getEncoded());
		}
		catch (ClassCastException cce)
		{
			// in case it was "SecretKeySpec"... support that too
			try
			{
				SecretKeySpec sks = (SecretKeySpec) key;
				byte[] key_material = sks.getEncoded();
				if (key_material == null || key_material.length != 16)
				{
					throw new InvalidKeyException(
							"SecretKeySpec does not contain a valid AES key");
				}
				_round_keys_encrypt = AesKernel.makekeys_encrypt_128(key_material);
				_round_keys_decrypt = AesKernel.makekeys_decrypt_128(key_material);
			}
			catch (ClassCastException cce2)
			{
				throw new InvalidKeyException("Not a valid AES key!");
			}
		}
		_sran = random;
		// Any non-null algParam throws after the round keys have already been replaced.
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
	 * Initialises the SecretKeyAes before use
	 * 
	 * @param opmode
	 *          DECRYPT_MODE or ENCRYPT_MODE
	 * @param key
	 *          The SecretKeyAes key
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
		try
		{
			SecretKeyAes aesKey = (SecretKeyAes) key;
			_round_keys_encrypt = AesKernel.makekeys_encrypt_128(aesKey.getEncoded());
			_round_keys_decrypt = AesKernel.makekeys_decrypt_128(aesKey.getEncoded());
		}
		catch (ClassCastException cce)
		{
			// in case it was "SecretKeySpec"... support that too
			try
			{
				SecretKeySpec sks = (SecretKeySpec) key;
				byte[] key_material = sks.getEncoded();
				if (key_material == null || key_material.length != 16)
				{
					throw new InvalidKeyException(
							"SecretKeySpec does not contain a valid AES key");
				}
				_round_keys_encrypt = AesKernel.makekeys_encrypt_128(key_material);
				_round_keys_decrypt = AesKernel.makekeys_decrypt_128(key_material);
			}
			catch (ClassCastException cce2)
			{
				throw new InvalidKeyException("Not a valid AES key!");
			}
		}
		_sran = random;
		if (params == null)
		{
			_sran.nextBytes(_iv);
		}
		else
		{
			// Only IvParameterSpec can carry an IV; other spec types throw.
			if (params instanceof IvParameterSpec)
			{
				IvParameterSpec ivspec = (IvParameterSpec) params;
				byte[] temp = ivspec.getIV();
				// The IV must be exactly 16 bytes. An 8-byte IV, valid for DES, is rejected here.
				if (temp == null || temp.length != BLOCK_SIZE)
					throw new InvalidAlgorithmParameterException("IV not "
							+ BLOCK_SIZE + " bytes");
				System.arraycopy(temp, 0, _iv, 0, BLOCK_SIZE);
			}
			else
				throw new InvalidAlgorithmParameterException("Not supported");
		}
		// reset() runs last so that it works from the new schedules and IV.
		reset();
	}

	/**
	 * block decryption.
	 */
	protected void decrypt(final byte[] input, final int ioffset,
			byte[] output, int ooffset)
	{
		AesKernel.decrypt_128(_round_keys_decrypt, input, ioffset, output, ooffset);
	}

	/**
	 * block encryption.
	 */
	protected void encrypt(final byte[] input, final int ioffset, byte[] output,
			int ooffset)
	{
		AesKernel.encrypt_128(_round_keys_encrypt, input, ioffset, output, ooffset);
	}

}
