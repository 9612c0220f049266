/*
 * Implements AES-128 in ECB mode as a JCE cipher. Each engineInit variant records the direction,
 * builds both the encryption and decryption key schedules from a 16-byte key given as SecretKeyAes
 * or SecretKeySpec, stores the RNG, fills _iv from that RNG or from an IvParameterSpec, and then
 * calls reset(). The encrypt and decrypt methods each transform one block through AesKernel, using
 * the schedule that matches their direction and that the last engineInit call stored.
 */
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

public class CipherAesECB extends CipherBlockECBBase
{
    /**
     * Both schedules are rebuilt on every engineInit, whatever the opmode, so the object always
     * holds keys for either direction from the same key.
     */
    protected int[][] _round_keys_encrypt;
    protected int[][] _round_keys_decrypt;

    public CipherAesECB()
    {
        // Passes the 16-byte AES block size to the base class.
        super(16);
    }

    protected void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException
    {
        _encrypting = opmode == Cipher.ENCRYPT_MODE;
        // Any opmode other than ENCRYPT_MODE, wrap and unwrap included, counts as decryption and
        // gets a holdback of 1; encryption gets 0.
        _holdBack = (_encrypting) ? 0 : 1;
        try
        {
            // A key of any other class throws ClassCastException here, which sends control to the
            // SecretKeySpec branch below.
            SecretKeyAes aesKey = (SecretKeyAes) key;
            _round_keys_encrypt = AesKernel.makekeys_encrypt_128(aesKey.getEncoded());
            _round_keys_decrypt = AesKernel.makekeys_decrypt_128(aesKey.getEncoded());
        }
        catch (ClassCastException cce)
        {
            try
            {
                // in case it was "SecretKeySpec"... support that too
                SecretKeySpec sks = (SecretKeySpec) key;
                byte[] key_material = sks.getEncoded();
                // Only 128-bit material is accepted, so a 24- or 32-byte AES key is rejected. This
                // InvalidKeyException is not a ClassCastException, so it passes straight out of
                // the inner catch to the caller.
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
                // Reached only when the key is neither a SecretKeyAes nor a SecretKeySpec.
                throw new InvalidKeyException("Not a valid AES key!");
            }
        }
        _sran = random;
        // With no parameters, the IV is filled from the caller's RNG, so random must not be null.
        _sran.nextBytes(_iv);
        // Runs last, so that the reset sees the new keys, direction and IV.
        reset(); // sub-class specific reset
    }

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
        // Any non-null AlgorithmParameters is rejected, but only after the direction and both key
        // schedules have already been replaced, so a failed call still leaves the new key state
        // behind.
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
            // An IvParameterSpec must hold exactly BLOCK_SIZE bytes: 16 passes, while 8 or null
            // throws. Any other spec type is rejected as unsupported.
            if (params instanceof IvParameterSpec)
            {
                IvParameterSpec ivspec = (IvParameterSpec) params;
                byte[] temp = ivspec.getIV();
                if (temp == null || temp.length != BLOCK_SIZE)
                    throw new InvalidAlgorithmParameterException("IV not "
                            + BLOCK_SIZE + " bytes");
                // Copies into the existing _iv array instead of keeping the spec's array, so the
                // buffer keeps its size and identity.
                System.arraycopy(temp, 0, _iv, 0, BLOCK_SIZE);
            }
            else
                throw new InvalidAlgorithmParameterException("Not supported");
        }
        reset(); // sub-class specific reset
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
