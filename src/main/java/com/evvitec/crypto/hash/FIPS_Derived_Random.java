/*
 * Turns a 20 to 64 byte seed into pseudorandom output by hashing the key with SHA through G, then
 * adding that digest plus one back into the key through add_xkey. As a Random, next hands out the
 * current digest four bytes at a time and calls update for a fresh digest when fewer than four
 * bytes remain. Generate_random runs the same loop on its own key copy to build an integer from 1
 * to n-1.
 */
package com.evvitec.crypto.hash;

import com.evvitec.util.ByteArray;

import java.math.BigInteger;
import java.util.Random;

public class FIPS_Derived_Random extends Random {

	private static final long serialVersionUID = 1L;

	/**
	 * xj is the digest being handed out, XKEY the running key, and counter the index of the next
	 * unread byte of xj.
	 */
	byte[] xj,  XKEY;
    int counter;
	
	public FIPS_Derived_Random (byte[] seed ) {
    	XKEY= new byte[seed.length];
    	if (seed.length>=20 && seed.length<=64 ) {
    		System.arraycopy(seed,0,XKEY,0,seed.length);
			update();
		}
    	else
    		throw new RuntimeException("length of seed out of range");
	}
	
	private void update() {
	    xj = G(XKEY);
	    add_xkey(XKEY, xj);
	    counter=0;
	}
	
	@Override protected int next(int bits) {
		if ( (counter + 4) > xj.length)
			update();
		// Bytes are read little-endian, so xj[counter] becomes the lowest byte of the int.
		int res= ((xj[counter] & 0xFF) |
				((xj[counter + 1]<<8) & 0xFF00) |
				((xj[counter + 2]<<16) & 0xFF0000) |
				((xj[counter + 3]<<24) & 0xFF000000));
		counter= counter + 4;
		// The unsigned shift keeps the top bits: with bits 8 and res 0xA1B2C3D4 the result is
		// 0xA1.
		return res >>> (32 - bits);
	}
	
	public static BigInteger Generate_random (BigInteger n, byte[] seed) {
	    ByteArray res= new ByteArray();
	    byte[] XKEY= new byte[seed.length];
	    if ( seed.length>=20 && seed.length<=64 ) {
	    	int s= n.bitLength();
	    	// Rounds up to whole 160-bit blocks, so a 161-bit n gives f = 2.
	    	int f= (s+159)/160;
		    System.arraycopy(seed,0,XKEY,0,seed.length);
		    for ( int j=1; j<=f; j++ ) {
			    byte[] xj= G(XKEY);
			    res.append(xj);
			    add_xkey(XKEY, xj);
		    }
		    // Taking mod (n-1) and adding 1 gives a result from 1 to n-1; n must exceed 1, because
		    // a modulus of zero makes mod throw ArithmeticException.
		    return (new BigInteger(1, res.toByteArray())).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
	    }
	    else
	    	throw new RuntimeException("length of seed out of range");
	}
	/** XKEY = (1 + XKEY + xj) mod 2^b, unsigned, right-aligned in XKEY. */
	private static void add_xkey(byte[] XKEY, byte[] xj) {
		byte[] temp= (BigInteger.ONE).add(new BigInteger(1,XKEY)).add(new BigInteger(1,xj)).toByteArray();
		// toByteArray may add a sign or carry byte; keeping only the last XKEY.length bytes drops
		// it, and a shorter sum keeps the zeros written by fill in its high bytes.
		int l= Math.min(temp.length, XKEY.length);
		java.util.Arrays.fill(XKEY, (byte)0);
		System.arraycopy(temp,temp.length-l,XKEY,XKEY.length-l,l);
	}
	private static byte[] G(byte[] c) {
		byte[] msg= new byte[64];
		// The key is left-aligned and zero-padded, so do_hash always gets exactly 64 bytes.
		System.arraycopy(c,0,msg,0,c.length);
		 // Starts the SHA hash
		 try {
	    	  HashState hashstate = HashState.start_hash(HashType.SHA);
	    	  // Hashes the message 
	    	  hashstate.do_hash(msg);
	    	  // Stops the SHA hash      	  
	    	  byte[] digest = hashstate.stop_hash_nopad(HashPadMode.NOPAD);
	    	  return(digest);
		 }
		 catch(HashException e) {
			 throw new RuntimeException(e.toString());
		 }
	}
}
