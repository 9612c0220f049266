package com.evvitec.crypto.hash;

import com.evvitec.util.ByteArray;

import java.math.BigInteger;
import java.util.Random;

public class FIPS_Derived_Random extends Random {

	private static final long serialVersionUID = 1L;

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
	    BigInteger temp=  (BigInteger.ONE).add(new BigInteger(XKEY)).add(new BigInteger(xj));
        System.arraycopy(temp.toByteArray(),0,XKEY,0,XKEY.length);
	    counter=0;
	}
	
	@Override protected int next(int bits) {
		if ( (counter + 4) > xj.length)
			update();
		int res= ((xj[counter] & 0xFF) |
				((xj[counter + 1]<<8) & 0xFF00) |
				((xj[counter + 2]<<16) & 0xFF0000) |
				((xj[counter + 3]<<24) & 0xFF000000));
		counter= counter + 4;
		return res;
	}
	
	public static BigInteger Generate_random (BigInteger n, byte[] seed) {
	    ByteArray res= new ByteArray();
	    byte[] XKEY= new byte[seed.length];
	    if ( seed.length>=20 && seed.length<=64 ) {
	    	int s= n.bitLength();
	    	int f= (s+159)/160;
		    System.arraycopy(seed,0,XKEY,0,seed.length);
		    for ( int j=1; j<=f; j++ ) {
			    byte[] xj= G(XKEY);
			    res.append(xj);
			    BigInteger temp= (BigInteger.ONE).add(new BigInteger(XKEY)).add(new BigInteger(xj));
			    System.arraycopy(temp.toByteArray(),0,XKEY,0,seed.length);
		    }
		    BigInteger temp=(new BigInteger(res.toByteArray())).mod(n.subtract(BigInteger.ONE)).add(BigInteger.ONE);
		    return temp;
	    }
	    else
	    	throw new RuntimeException("length of seed out of range");
	}
	private static byte[] G(byte[] c) {
		byte[] msg= new byte[64];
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
