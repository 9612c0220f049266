package com.evvitec.signer.common.utils;

import com.evvitec.common.utils.ByteArrays;
import com.evvitec.common.utils.Hex;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordObfuscation {
    private static String signerSuffix = "Signer4";

    private static byte[] decrypt(SecretKey key, byte[] encrypted) throws Exception {
		Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		return decryptCipher.doFinal(encrypted);
	}

    private static byte[] encrypt(SecretKey key, byte[] cleartext) throws Exception {
		Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		return encryptCipher.doFinal(cleartext);
	}

    /**
     * The SHA-256 digest of the UTF-8 phrase is resized to 16 bytes, an AES-128 key length, so
     * every call yields the same key.
     */
    private static SecretKey obfuscationKey() throws Exception {
    	final String plain = "Password" + signerSuffix + "Obfuscator";
    	MessageDigest digest = MessageDigest.getInstance("SHA-256");
    	byte[] hashedKey = digest.digest(plain.getBytes("UTF-8"));
    	hashedKey = ByteArrays.resize(hashedKey, 16);
    	return new SecretKeySpec(hashedKey, "AES");
    }

    public static String obfuscatePassword(String password) throws Exception {
    	byte[] encrypted = encrypt(obfuscationKey(), password.getBytes("UTF-8"));
    	return Hex.encode(encrypted);
    }

    /**
     * Wrong padding, or a ciphertext length that is not a multiple of 16, makes the cipher throw,
     * and the exception passes on to the caller.
     */
    public static String deobfuscatePassword(String obfuscated) throws Exception {
    	byte[] encrypted = Hex.decode(obfuscated);
    	byte[] decrypted = decrypt(obfuscationKey(), encrypted);
    	return new String(decrypted, "UTF-8");
    }

}
