/*
 * Adapts Digest to the JCA MessageDigestSpi by forwarding update, finish and reset calls to one
 * Digest instance that it owns. The hash type and pad mode are fixed at construction and supplied
 * by the concrete digest classes.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashType;

import java.security.DigestException;
import java.security.MessageDigestSpi;

public class MessageDigestBase extends MessageDigestSpi {
	private Digest _digest;
	
    public MessageDigestBase(HashType type, HashPadMode padMode) {
    	_digest = new Digest(type, padMode);
    }

    public MessageDigestBase(HashType type) {
    	_digest = new Digest(type);
    }
    
    /** Add a byte to the hash. */
    protected void engineUpdate(byte input){
    	_digest.engineUpdate(input);
    }
    
    /** Add bytes to the hash. */
    protected void engineUpdate(byte[] input, int offset, int len){
    	_digest.engineUpdate(input, offset, len);
    }
    
    /** Computes the hash value. The buffer is reset for new use. */
    protected byte[] engineDigest(){
    	return _digest.engineDigest();
    }
    
    /** Computes the hash value into a given buffer. The buffer is reset for new use. */
    protected int engineDigest(byte[] buf, int offset, int len) throws DigestException{
    	// The digest is finished and the state reset before the size checks, so a DigestException
    	// here still consumes all input given so far.
    	byte[] res = _digest.engineDigest();
    	// Example: a 16-byte result with a 20-byte buf and offset 8 leaves 12 bytes of room and
    	// throws. len must also be at least the result length.
    	if((buf.length - offset) < res.length) {
    		throw new DigestException("Output buffer to short!");
    	}
    	if(len < res.length) {
    		throw new DigestException("len is to short");
    	}
    	System.arraycopy(res, 0, buf, offset, res.length);
    	
    	return res.length;
    }
    
    /** Reset the internal hash state for new use. */
    protected void engineReset(){
    	_digest.engineReset();
    }

    /** The digest length is not reported; always returns 0. */
    protected int engineGetDigestLength(){
    	return 0;
    }
    
    /** Disallow cloning */
    public Object clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException();
    }
}
