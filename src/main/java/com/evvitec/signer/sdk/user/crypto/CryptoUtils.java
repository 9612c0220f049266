/*
 * Shared primitives for the handshake and the command channel. They cover SHA-256 and SHA-1 over
 * concatenated byte arrays and byte-wise XOR. They also cover AES-256 CBC encryption, decryption
 * and a CBC-based MAC through ConvMech with a fixed 16-byte zero IV, plus PKCS#1 v1.5 RSA
 * encryption.
 */
package com.evvitec.signer.sdk.user.crypto;

import com.evvitec.common.utils.ByteArrays;
import com.evvitec.crypto.conv.ConvException;
import com.evvitec.crypto.conv.ConvMech;
import com.evvitec.crypto.conv.ConvMode;
import com.evvitec.crypto.conv.ConvType;
import com.evvitec.crypto.pad.PadMode;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

public class CryptoUtils
{

    /**
     * The parts are hashed in order as one stream without length prefixes, so ("ab","c") and
     * ("a","bc") give the same digest.
     */
    public static byte[] createSha256Digest(byte[]... data)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            for(byte[] part: data) { md.update(part); }

            return md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Hash algorithm not available", e);
        }

    }

    public static byte[] createSha1Digest(byte[]... data)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            for(byte[] part: data) { md.update(part); }

            return md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Hash algorithm not available", e);
        }

    }

    /**
     * The result has a's length, and b must be at least as long or indexing fails. Callers here
     * XOR two 32-byte SHA-256 digests.
     */
    public static byte[] byteArrayXor(byte[] a, byte[] b)
    {
        byte[] x = new byte[a.length];
        for(int i = 0; i < a.length; i++)
        {
            x[i] = (byte)(a[i] ^ b[i]);
        }
        return x;
    }


    public static byte[] createMac(byte[] macKey, byte[] command) 
    {
        try 
        {
            final byte[] zeros = new byte[16];
            // The command is CBC-encrypted with PKCS5 padding, and only the bytes from offset
            // length−16 on, the final block, are kept as the tag. That block depends on every
            // input block.
            byte[] result = ConvMech.conv_mes(ConvType.AES256, ConvMode.CBCE, PadMode.PKCS5, macKey, zeros, command);
            return ByteArrays.extract(result, result.length-16);
        } 
        catch (ConvException e) 
        {
            throw new RuntimeException("Not able to create AES MAC");
        }
    }

    public static byte[] encrypt(byte[] encKey, byte[] data)
    {
        try
        {
            final byte[] zeros = new byte[16];
            return ConvMech.conv_mes(ConvType.AES256, ConvMode.CBCE,
                    PadMode.PKCS5, encKey, zeros, data);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Could not encrypt", e);
        }
    }

    /**
     * Any exception from the conversion is wrapped in the checked DecryptFailedException, so
     * callers handle it the same way as a failed MAC.
     */
    public static byte[] decrypt(byte[] encKey, byte[] data) throws DecryptFailedException
    {
        try
        {
            final byte[] zeros = new byte[16];
            return ConvMech.conv_mes(ConvType.AES256, ConvMode.CBCD,
                    PadMode.PKCS5, encKey, zeros, data);
        }
        catch(Exception e)
        {
            throw new DecryptFailedException("Could not decrypt", e);
        }
    }

    /**
     * PKCS#1 v1.5 padding limits data to the modulus byte length minus 11. A new Cipher is created
     * on every call.
     */
    public static byte[] rsaEncrypt(byte[] data, Key key) throws GeneralSecurityException
    {
        final Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, key);
        return rsa.doFinal(data);
    }

}
