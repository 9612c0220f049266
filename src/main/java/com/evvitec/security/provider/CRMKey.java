/*
 * Wraps one keystore entry. A Key is Java-serialized, the password bytes are appended, and the
 * result is encrypted with a triple-DES key derived from the password. getKey reverses these steps
 * and checks the appended bytes. The object itself is Serializable, so KeyStoreCRM writes it, with
 * its creation date, straight into the keystore stream. setKey and getKey must build the cipher in
 * exactly the same way, or a stored key can no longer be read back.
 */
package com.evvitec.security.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

class CRMKey implements Serializable
{
	// Ultra simple class for saving and loading keys from key store
	public CRMKey()
	{
		// No key is held until setKey runs.
		creation_date = new Date();
		key = null;
	}

	public CRMKey(Key k,char[] password) throws KeyStoreException
	{
		// The date records construction time; a later setKey call replaces the encrypted bytes but
		// leaves this date unchanged.
		creation_date = new Date();
		setKey(k,password);
	}

	public Date getCreationDate(){return creation_date;}

	public boolean equals(CRMKey k)
	{
		// Two entries are equal only when both the encrypted bytes and the creation date match.
		return (java.util.Arrays.equals(k.key, key) && k.creation_date.equals(creation_date));
	}

	/**
	 * Ciphertext of the serialized key followed by the password bytes; null until setKey succeeds.
	 */
	byte[] key;
	Date creation_date;
	/**
	 * IV shared by getKey and setKey; both must use the same value for decryption to undo
	 * encryption.
	 */
	public byte[] zero_iv = {0,0,0,0,0,0,0,0}; 

	public Key getKey(char[] password)
	{
		try 
		{
			// Obtain a des key first
			byte[] passwd = new String(password).getBytes();
			IvParameterSpec ivparam = new IvParameterSpec(zero_iv);
			Cipher des = Cipher.getInstance("DESede/CBC/PADFF16","Evvitec");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Evvitec");
			// Seeding the PRNG with only the password bytes, before any output, is what lets this
			// method rebuild the DESede key that setKey produced. Provider, algorithm and seed
			// order must stay identical in both methods.
			sr.setSeed(passwd);		
			KeyGenerator kg = KeyGenerator.getInstance("DESede","Evvitec");
			kg.init(sr);
			SecretKey sk =  kg.generateKey();
			des.init(Cipher.DECRYPT_MODE,sk,ivparam);
			// Now use this to decrypt the stored key
			byte[] dec_key_passwd = des.doFinal(key);
			// The trailing password bytes are compared, and a mismatch is rejected
			if (passwd.length > dec_key_passwd.length) { return null; }
			// Example: with password "abc" (3 bytes) and 40 decrypted bytes, offset starts at 37,
			// and bytes 37 to 39 must equal a, b and c.
			int offset = dec_key_passwd.length - passwd.length;		
			for (int i = 0; i < passwd.length; i++)
			{
				if (dec_key_passwd[offset] != passwd[i]) { return null; }
				offset++;
			}
			// Only the bytes before the password suffix are deserialized, which in the example
			// above means the first 37 bytes.
			ByteArrayInputStream b = new ByteArrayInputStream(dec_key_passwd,0,dec_key_passwd.length-passwd.length);
			ObjectInputStream ois = new ObjectInputStream(b);
			Key k = (Key)ois.readObject();
			ois.close();
			b.close();
			return k;
		}
		catch (IOException ioe) {}
		catch (NoSuchAlgorithmException nsae){}
		catch (NoSuchProviderException nspe){}
		catch (NoSuchPaddingException nspe2){}
		catch (InvalidAlgorithmParameterException iape){}
		catch (InvalidKeyException ike){}
		catch (IllegalBlockSizeException ibse){}
		catch (BadPaddingException bpe){}
		catch (ClassNotFoundException cne) {}
		// Every failure ends here as null, from a missing algorithm to a wrong password that shows
		// up as a padding error or a suffix mismatch. KeyStoreCRM turns null into
		// UnrecoverableKeyException.
		return null;
	}

	public void setKey(Key k,char[] password) throws KeyStoreException
	{
		// A null key or password is rejected before any work, so the existing key bytes stay as
		// they were.
		if (k == null) { throw new NullPointerException("Unable to store null key"); }
		if (password == null) { throw new NullPointerException("Unable to store key null with null password"); }	
		try
		{
			// String.getBytes uses the platform default charset, so the same password can give
			// different bytes, and a different derived key, under another default charset.
			byte[] passwd = new String(password).getBytes();
			// Write key to a byte stream, followed by the password bytes
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream oos1 = new ObjectOutputStream(b);
			oos1.writeObject(k);
			// The object stream is closed before the password is appended, so its buffered data
			// reaches b first and the password bytes form a true suffix.
			oos1.close();
			b.write(passwd,0,passwd.length);
			byte[] temp = b.toByteArray();
			b.close();
			// Encrypt this with a key derived from the password
			IvParameterSpec ivparam = new IvParameterSpec(zero_iv);
			Cipher des = Cipher.getInstance("DESede/CBC/PADFF16","Evvitec");
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Evvitec");
			sr.setSeed(passwd);		
			KeyGenerator kg = KeyGenerator.getInstance("DESede","Evvitec");
			kg.init(sr);
			SecretKey sk =  kg.generateKey();
			des.init(Cipher.ENCRYPT_MODE,sk,ivparam);
			// key is assigned only after encryption succeeds. On any failure the checked exception
			// is wrapped in KeyStoreException and the old bytes remain.
			key = des.doFinal(temp);
		}
		catch (IOException ioe) { throw new KeyStoreException(ioe); }
		catch (NoSuchAlgorithmException nsae){ throw new KeyStoreException(nsae); }
		catch (NoSuchProviderException nspe){ throw new KeyStoreException(nspe); }
		catch (NoSuchPaddingException nspe2){ throw new KeyStoreException(nspe2); }
		catch (InvalidAlgorithmParameterException iape){ throw new KeyStoreException(iape); }
		catch (InvalidKeyException ike){ throw new KeyStoreException(ike); }
		catch (IllegalBlockSizeException ibse){ throw new KeyStoreException(ibse); }
		catch (BadPaddingException bpe){ throw new KeyStoreException(bpe); }
	}
}
