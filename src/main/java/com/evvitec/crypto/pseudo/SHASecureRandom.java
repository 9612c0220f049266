/*
 * Produces pseudo-random output by rehashing a 20-byte seed with SHA and folding each digest down
 * to 5 bytes, where each output byte is the XOR of 4 seed bytes. The seed is the only state; next
 * and getBytes each rehash it once before extracting, nextBytes fills an array five bytes per
 * rehash, and nextBigInteger is built on nextBytes. setSeed replaces the seed, and mixSeed hashes
 * new material into it. Every method that changes the seed is synchronized on the instance, and a
 * failed hash leaves the seed as it was.
 */
package com.evvitec.crypto.pseudo;

import com.evvitec.crypto.hash.HashType;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class SHASecureRandom extends Random {

    // The length of the seed array
    private static final int LENGTH=20;

    // The number of bytes to be output
    // for each LENGTH number of bytes
    private static final int ROUND=5;

    // The hash algorithm; its output fills the LENGTH byte seed
    private static final HashType HASH=HashType.SHA;

    // The seed array
    private byte[] _seed=new byte[LENGTH];

    // Create a SHASecureRandom instance with only random bytes in the
    // seed.
    public SHASecureRandom() {

	// The random seed is used directly; this constructor does not hash it.
	Random random=new SecureRandom();
	random.nextBytes(_seed);

    }

    // Create a SHASecureRandom instance with a seed chosen by the user.
    // The internal seed is the hash of the given seed. If hashing fails,
    // the first LENGTH bytes of the seed are used and any remaining
    // bytes of the internal seed stay zero.
    public SHASecureRandom(byte[] seed) throws NullPointerException {

        // Check object
        if (seed==null) {
            throw new NullPointerException("Seed is null");
        }

	try {

	    // Try to fill seed with hash of seed
	    _seed=com.evvitec.crypto.hash.HashMech.hash_mes(HASH,com.evvitec.crypto.hash.HashPadMode.NOPAD,seed,seed.length);
	} catch (com.evvitec.crypto.hash.HashException e) {

	    // If it fails, fill first LENGTH bytes of _seed with
	    // bytes from seed.
	    if(seed.length>LENGTH) {
		// _seed is assigned only if hash_mes returns, so at this point it is still the zero-filled
		// 20-byte array from the field initializer.
		System.arraycopy(seed,0,_seed,0,LENGTH);
	    } else {
		System.arraycopy(seed,0,_seed,0,seed.length);
	    }
	}

    }

    // Return an integer with the given number of random bits
    protected synchronized int next(int bits) {

        // Calculate ratio
        final int ratio=LENGTH/ROUND;

	// Try to update internal seed
	try {
	     // Any hash failure is swallowed, and the output is then derived from the unchanged seed.
	     _seed=com.evvitec.crypto.hash.HashMech.hash_mes(HASH,com.evvitec.crypto.hash.HashPadMode.NOPAD,_seed,_seed.length);

	} catch (com.evvitec.crypto.hash.HashException e) {}

	// XOR groups of ratio bytes in _seed to one of ROUND bytes.
	// Save  the ROUND bytes in a long.
	long res=0x00;
	// With ratio 4, output byte i is the XOR of _seed[4i] through _seed[4i+3]; the five bytes are
	// packed most significant first into a 40-bit value.
	for(int i=0; i<ROUND; i++){
	    byte next=0;
	    for(int j=0; j<ratio; j++){
		next^=_seed[i*ratio+j];
	    }
	    res=(res<<8)^(next&0xff);
	}

        // Shift right by appropriate number of bits
	return((int)(res>>>(ROUND*8-bits)));

    }

    // Fill bytes[] starting at index with byte values
    // bytes[index] will always be set.
    // If index is beyond last array index, IndexOutOfBoundsException
    // will be thrown.
    private synchronized void getBytes(byte[] bytes, int index) throws IndexOutOfBoundsException {

        // Calculate ratio
        final int ratio=LENGTH/ROUND;

	// Check index
	if (index>=bytes.length){
	    throw new IndexOutOfBoundsException(index+">="+bytes.length);
	}

	// Calculate length
	int length=bytes.length-index;

	// If length=0 quit
	if (length==0){
	    return;
	}

	// If length is greater than ROUND, limit it to ROUND
	if(length>ROUND){
	    // One rehash yields at most five bytes, so callers advance index in steps of ROUND.
	    length=ROUND;
	}

	// Try to update internal seed
	try {
	     _seed=com.evvitec.crypto.hash.HashMech.hash_mes(HASH,com.evvitec.crypto.hash.HashPadMode.NOPAD,_seed,_seed.length);

	} catch (com.evvitec.crypto.hash.HashException e) {}

	// XOR groups of ratio bytes in _seed to one of ROUND bytes.
	// Fill the resulting bytes into bytes[] from index
	for(int i=0; i<length; i++){
	    // Same fold as next: output byte i is the XOR of seed bytes 4i to 4i+3.
	    bytes[index+i]=0x00;
	    for(int j=0; j<ratio; j++){
		bytes[index+i]^=_seed[i*ratio+j];
	    }
	}
    }

    // Fill the given byte array with byte values
    public synchronized void nextBytes(byte[] bytes) {

        // Check parameters
        if(bytes==null || bytes.length==0){
            return;
        }

	// Find out how many times ROUND bytes fit in bytes[]
	final int q=bytes.length/ROUND;
	final int r=bytes.length%ROUND;

	// Fill bytes[] ROUND bytes at the time
	try{
	    for(int i=0;i<q;i++){
		getBytes(bytes,i*ROUND);
	    }
	    if(r>0){
		getBytes(bytes,q*ROUND);
	    }
	} catch(IndexOutOfBoundsException e){
	    System.out.println(e.toString());
	}
    }

    // Set the internal seed to the hash of the given seed.
    public synchronized void setSeed(byte[] newSeed){

	try {
		// Replaces the seed with the hash of newSeed rather than mixing it in; a null newSeed
		// throws NullPointerException when its length is read.
		_seed=com.evvitec.crypto.hash.HashMech.hash_mes(HASH,com.evvitec.crypto.hash.HashPadMode.NOPAD,newSeed,newSeed.length);
	} catch (com.evvitec.crypto.hash.HashException e) {}
    }

    // Mix the given seed into the internal seed.
    public synchronized void mixSeed(byte[] seed){

	// Try to update internal seed
	try {
	    // The current seed is hashed first and the new material after it in one hash state, so the
	    // result depends on both.
	    com.evvitec.crypto.hash.HashState state = com.evvitec.crypto.hash.HashState.start_hash(HASH);
	    state.do_hash(_seed,0,_seed.length);
	    _seed=state.stop_hash(com.evvitec.crypto.hash.HashPadMode.NOPAD,seed,0,seed.length);

	} catch (com.evvitec.crypto.hash.HashException e) {}

    }

    // Return an random BigInteger of with number_of_bits bits.
    public BigInteger nextBigInteger(int number_of_bits) throws IllegalArgumentException {
    // Negative number_of_bits
        if(number_of_bits<0){
            throw new IllegalArgumentException("Negative number of bits");
        }

        // Zero bits
        if(number_of_bits==0){
            return BigInteger.valueOf(0);
        }

        // General case
        int no_of_bytes=number_of_bits/8;
        int remainder=number_of_bits%8;
        byte[] bytes;
        if(remainder==0){
            bytes=new byte[no_of_bytes];
        } else {
            bytes=new byte[no_of_bytes+1];
        }
        nextBytes(bytes);
        if(remainder==0){
            return new BigInteger(1,bytes);
        } else {
            // Builds a mask of remainder low one-bits, 0x1F for 5; clearing the high bits of the
            // most significant byte leaves 5+8=13 bits, and signum 1 keeps the value in [0, 2^13).
            byte blind=0x00;
            for(int i=0; i<remainder; i++)
            {
                blind=(byte)(blind<<1);
                blind++;
            }
            bytes[0]&=blind;
            return new BigInteger(1,bytes);
        }
    }
}
