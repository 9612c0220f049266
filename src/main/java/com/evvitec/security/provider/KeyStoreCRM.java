/*
 * Keeps password-protected entries in memory, mapping each alias to a CRMKey, and reads or writes
 * them as one stream. The stream holds a Java-serialized entry count, then alias and CRMKey pairs,
 * then a 20-byte SHA-1 digest over those bytes followed by the password bytes. Certificates are
 * not supported: certificate queries return null or false, and storing one throws. Every method is
 * synchronized on the instance, so calls on the same keystore never read and replace the map at
 * the same time.
 */
package com.evvitec.security.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class KeyStoreCRM extends KeyStoreSpi {

    /**
     * Values are always CRMKey; the raw map relies on this for the casts in the methods below.
     */
    private HashMap key_map = new HashMap(); // Map of keys (keyed on alias name)

    /* Standard methods */
    /** Returns the alias names of this keystore. */
    public synchronized Enumeration engineAliases(){
        Vector v = new Vector(key_map.keySet());
        return v.elements();
    }

    /** Returns whether a key or certificate has been associated with the alias. */
    public synchronized boolean engineContainsAlias(String alias){
        // Only key entries exist, so containing an alias is the same as holding a key under it.
        return engineIsKeyEntry(alias);
    }

    /** Removes the entry identified with the alias. */
    public synchronized void engineDeleteEntry(String alias) throws KeyStoreException {
        // remove returns null for an unknown alias, which is turned into KeyStoreException rather
        // than ignored.
        CRMKey k =  (CRMKey)key_map.remove(alias);
        if (k == null) { throw new KeyStoreException("The entry associated to '"+alias+"' was not found in the keystore."); }
    }

    /** Returns the certificate associated with the entry, or null if the entry is a key without a certificate.
     * NULL is always returned, since this keystore does not support certificates. */
    public synchronized Certificate engineGetCertificate(String alias){
        return null;
    }
    
    /** Returns the name (alias) of the first keystore entry whose certificate matches the given cert.
     *  NULL is always returned, since this Keystore does not support certificates */
    public synchronized String engineGetCertificateAlias(Certificate cert){
        return null;
    }

    /** Returns the certificate chain associated with the given entry if it is a key entry, or null if it is a certificate entry.
     * NULL is always returned, since this Keystore does not support certificates */
    public synchronized Certificate[] engineGetCertificateChain(String alias){
		return null;
    }

    /** Returns the creation date of the given entry. */
    public synchronized Date engineGetCreationDate(String alias){
		if (engineIsKeyEntry(alias)) {
			CRMKey key = (CRMKey)key_map.get(alias);
			return key.getCreationDate();
		}
		return null;
    }

    /** Returns the key associated with alias, protected by password. */
    public synchronized Key engineGetKey(String alias, char[] password)
	throws NoSuchAlgorithmException, UnrecoverableKeyException {
		if (engineIsKeyEntry(alias)) {
			CRMKey ck = (CRMKey)key_map.get(alias);
			// CRMKey.getKey returns null alike for a wrong password and for any decryption or
			// deserialization failure, so each of these surfaces as UnrecoverableKeyException.
			Key k = ck.getKey(password);
			if (k == null) { throw new UnrecoverableKeyException("Unable to recover key with supplied password"); }
			return k;
		}
		// An unknown alias yields null, not an exception.
		return null;
    }

    /** Returns if the entry is with a certificate or not.
     * False is always returned, since this Keystore does not support certificates */
	public synchronized boolean engineIsCertificateEntry(String alias){
		return false;
	}

	/** Returns if the entry is a key or not. */
	public synchronized boolean engineIsKeyEntry(String alias){
		return key_map.containsKey(alias);
	}

	/** Loads the keystore from a file, verifying the password in the process. */
	public synchronized void engineLoad(java.io.InputStream stream, char[] password) 
		throws IOException, NoSuchAlgorithmException {
			// The map is replaced before reading, so a null stream leaves an empty keystore, and
			// earlier entries are dropped even if loading later fails.
			key_map = new HashMap();
			// Check to see if this is an already initialized key store
			if (stream == null) { return; }
			// Load the whole thing into a byte array
			ByteArrayOutputStream b_out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int i;
			// The whole stream is buffered because the MAC sits in the last 20 bytes and must be
			// split off before parsing.
			while ((i = stream.read(buf,0,1024)) != -1) { b_out.write(buf,0,i); }					
			byte[] temp = b_out.toByteArray();
			// Catch trailing MAC
			ByteArrayInputStream b_mac = new ByteArrayInputStream(temp,temp.length-20,20);
			byte[] mac = new byte[20];
			b_mac.read(mac,0,20);				
			// If there is a password, check the integrity of the keystore
			if (password != null)
			{
				try
				{
					// With a null password no check is made and the trailing 20 bytes are ignored.
					MessageDigest digest = MessageDigest.getInstance("SHA-1","Evvitec");
					digest.update(temp,0,temp.length-20);
					// The digest covers the entry bytes first and the password bytes second,
					// matching engineStore. For example, a 500-byte stream gives 480 entry bytes
					// followed by the password.
					digest.update(new String(password).getBytes());
					byte[] new_mac = digest.digest();
					// Any mismatch, including one caused by a wrong password, stops loading before
					// a single entry is read.
					if (!MessageDigest.isEqual(mac, new_mac)) { throw new IOException("Integrity check of keystore failed"); }
				}
				catch (NoSuchAlgorithmException e)
				{
					throw new NoSuchAlgorithmException("Unable to get instance of SHA-1 using provider Evvitec");
				}
				catch (NoSuchProviderException e)
				{
					throw new NoSuchAlgorithmException("Unable to get instance of SHA-1 using provider Evvitec");
				}
			}
			// Read in each of the aliases
			ByteArrayInputStream b_in = new ByteArrayInputStream(temp);
			ObjectInputStream ois = new ObjectInputStream(b_in);
			// The filter pattern names only CRMKey and Date and ends with !* to reject other
			// classes while entries are read.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(CRMKey.class.getName() + ";java.util.Date;!*"));
			try {
				// A count followed by that many alias and entry pairs is the layout engineStore
				// writes. A stream holding fewer pairs than the count fails with an IOException
				// from the object stream.
				int size = ois.readInt();
				for (i = 0; i < size; i++) {
					String alias = (String)ois.readObject();
					CRMKey crm_key = (CRMKey)ois.readObject();
					key_map.put(alias,crm_key);
				}
			}
			catch (ClassCastException e) { throw new IOException("Keystore entry of an unexpected type", e); }
			catch (ClassNotFoundException e){ throw new IOException("Keystore entry of an unknown class", e); }
			ois.close();
	}
	   
   /** Assigns the certificate to the specified entry.
    * KeyStoreException always thrown, since this Keystore does not support certificates.*/
    public synchronized void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new KeyStoreException("Attemot made to insert a certificate in this keystore, which is not supported");
    }

    /** Assigns the key to the alias, protecting it with password. */
    public synchronized void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
		if (chain != null) {
			throw new KeyStoreException("Storing keys with certificate chains attached is not supported");
		}
		// Any existing entry under the alias is removed first and then replaced. The certificate
		// check that follows never throws, since engineIsCertificateEntry always returns false.
		if (engineIsKeyEntry(alias)) { engineDeleteEntry(alias); }
		if (engineIsCertificateEntry(alias)) { throw new KeyStoreException("Attempt made to overwrite a certificate entry with a key entry"); }
		// CRMKey encrypts the key under the password right here; a null key or password throws
		// NullPointerException from its constructor.
		CRMKey k = new CRMKey(key,password);
		key_map.put(alias,k);
    }

    /** Assigns the key to the specified alias. Not supported. */
    public synchronized void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("SetKeyEntry method not supported!");
    }

    /** Retrieves the number of entries in the keystore. */
    public synchronized int engineSize(){
		return key_map.size();
    }

    /** Stores this keystore to an output stream, and protects its integrity with the given password. */
    public synchronized void engineStore(java.io.OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException {
		
		ByteArrayOutputStream b_out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(b_out);
			Set key_set = key_map.entrySet();
			// The entry count precedes the pairs so engineLoad knows how many to read.
			oos.writeInt(key_set.size());
			Iterator i = key_set.iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry)i.next();
					String alias = (String)e.getKey();
				CRMKey crm_key = (CRMKey)e.getValue();
					oos.writeObject(alias);
					oos.writeObject(crm_key);
			}					
			oos.close();
			byte[] temp = b_out.toByteArray();
			b_out.close();
			// Entry bytes are written before the MAC, which engineLoad expects to be exactly the
			// last 20 bytes.
			stream.write(temp);
			// Write out a mac
			byte[] mac;
			if (password != null)
			{
				try
				{
					MessageDigest digest = MessageDigest.getInstance("SHA-1","Evvitec");
					// Same order as engineLoad: entry bytes, then password bytes taken with the
					// platform default charset.
					digest.update(temp);
					digest.update(new String(password).getBytes());
					mac = digest.digest();
				}
				catch (NoSuchAlgorithmException e)
				{
					throw new NoSuchAlgorithmException("Unable to get instance of SHA-1 using provider CrmJCE");
				}
				catch (NoSuchProviderException e)
				{
					throw new NoSuchAlgorithmException("Unable to get instance of SHA-1 using provider CrmJCE");
				}
			}
			else
			{
				// Without a password, the fixed 20-byte zero_mac is written, so the trailer keeps
				// the same length as with a password.
				mac = zero_mac;
			}
			stream.write(mac);
    }

    
    private static byte[] zero_mac = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
}
