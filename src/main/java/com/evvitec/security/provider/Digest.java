/*
 * Holds one running hash state for a chosen HashType and pad mode, and exposes update, finish and
 * reset steps that MessageDigestBase forwards to. Finishing always starts a fresh state, so the
 * object can be reused.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashPadMode;
import com.evvitec.crypto.hash.HashState;
import com.evvitec.crypto.hash.HashType;

/** Interface to digest functions */

public class Digest {
	private HashState _hState;
	private HashType _hType;
	private HashPadMode _hPadMode;
	
	/*
	 * CONSTRUCTORS
	 */
	
	protected Digest(HashType hType, HashPadMode hPadMode) {
		_hType = hType;
		_hPadMode = hPadMode;
		try {
			// The state is created eagerly, so an unsupported hash type fails the constructor with
			// IllegalArgumentException rather than on the first update.
			_hState = HashState.start_hash(_hType);
		} catch (HashException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	protected Digest(HashType hType) {
		this(hType,com.evvitec.crypto.hash.HashPadMode.IMPPAD);
	}
	
	/*
	 * METHODS
	 */
	
    /** Add a byte to the hash. */
    protected void engineUpdate(byte input){
    	byte[] byteArray = new byte[1];
		byteArray[0] = input;
		_hState.do_hash(byteArray, 0, 1);
    }
    
    /** Add bytes to the hash. */
    protected void engineUpdate(byte[] input, int offset, int len){
    	_hState.do_hash(input, offset, len);
    }
    
    /** Computes the hash value. The buffer is reset for new use. */
    protected byte[] engineDigest(){ 
    	byte[] res = null;
    	byte[] m = new byte[0];
    	try {
    		// No trailing data is supplied to the final step, so all input must already have gone
    		// through engineUpdate. A HashException yields null instead of an exception.
    		res =_hState.stop_hash(_hPadMode, m, 0, 0);
    	} catch (HashException e) {
    		res = null;
    	}
    	engineReset();
    	return res;
    }
    
    /** Reset the internal hash state for new use. */
    protected void engineReset(){
    	try {
    		_hState = HashState.start_hash(_hType);
    	} catch (HashException e) {
    	}
    }
}
