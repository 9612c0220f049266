/*
 * Signs short messages with RSA so that the message is recovered from the signature itself. sign
 * interleaves each message byte with its shadow byte, repeats the message to fill the width and
 * marks the length by XOR. It then tags the low nibble with 6, sets a top bit, exponentiates and
 * returns the smaller of s and n - s. verify undoes the exponentiation, keeps whichever candidate
 * ends in 6 and passes it to recoverMessage, which checks the redundancy and extracts the bytes.
 */
package com.evvitec.crypto.rsa;

import com.evvitec.crypto.util.Memory;
import com.evvitec.crypto.util.UByteArray;
import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.SignatureException;

/**
 * RSA signatures with message recovery, using shadow-byte redundancy.
 */
public class Signature
{
  private static final byte[] _permutation = new byte[]{ 0x0E, 0x03, 0x05, 0x08,
  											0x09, 0x04, 0x02, 0x0F,
  											0x00, 0x0D, 0x0B, 0x06,
  											0x07, 0x0A, 0x0C, 0x01 };
  private static final byte[] _shadow = new byte[256];
  private static final byte[] _inverse_shadow = new byte[256];
  
  static {
	  /* Turns out that this is a bijection with an inverse */
	  
	  for (int i=0; i < _permutation.length; i++) {
		  // _shadow[16*i + j] takes its high nibble from _permutation[i] and its low nibble from
		  // _permutation[j].
		  byte highNibble = (byte)(_permutation[i] << 4);
		  for (int j=0; j < _permutation.length; j++) {
			  _shadow[i*16+j] = (byte)(highNibble | _permutation[j]);
		  }
	  }
	  
	  /* Reverse _shadow */
	  int index = 0;
	  for (int i=0; i<_inverse_shadow.length; i++) {
		index = (_shadow[i] < 0) ? 0x100 + _shadow[i] : _shadow[i];
		_inverse_shadow[index] = (byte)i;
	  }
  }

  /**
   * Generates a signature over the specified message using the private key.
   *
   * @param privateKey the private key used to generate the signature
   * @param message the message to be signed
   *
   * @exception NullPointerException if the private key or message array are
   *                <code>null</code>
   * @exception EMessageTooLongException if the message is too long for the
   *                modulus of the signing key
   */
  public static byte[] sign(RSAPrivateKey privateKey, byte[] message)
    throws InvalidKeyException, EMessageTooLongException
  {
    // With a 1024-bit modulus, ks = 1023 and at most 64 bytes pass, since 65 * 16 = 1040 exceeds
    // 1026.
    int ks = privateKey.getModulus().bitLength() - 1;

    if (message.length*16 > ks+3)
      throw new EMessageTooLongException();

    // align message
    byte[] ir = putRedundancy(message, ks, 1);
    
    UByteArray.clearBits(ir, ks, ir.length*8 - ks);

    // Moves the last message byte's low nibble up and writes 6 below it; verify tests for the 6
    // and recoverMessage rebuilds the byte.
    ir[ir.length-1] = (byte)(ir[ir.length-1] << 4 | 0x06);

    // set (k+s)-1st bit
    UByteArray.setBit(ir, ks-1);

    // now do RSA
    BigInteger sigma = null;
    try{
        sigma = UByteArray.toBigInteger(ir);
    }catch(NumberFormatException ex){}
    
    sigma = privateKey.exp(sigma);
        
    // Keeping min(s, n - s) fits the range verify accepts; verify tries both the direct value and
    // its complement to undo this choice.
    BigInteger complement = privateKey.getModulus().subtract(sigma);
    
    sigma = sigma.min(complement);

    return UByteArray.toByteArray(sigma);
  }

  /**
   * Verifies the specified signature.
   *
   * @param publicKey the public key
   * @param signature the signature that must be verified
   * @return returns the message if the signature is valid; otherwise
   *         <code>null</code>
   *
   * @exception NullPointerException if the public key or signature array are
   *                <code>null</code>
   * @exception SignatureException if the signature is invalid. Invalidness is
   *                only detected when it is obviously invalid. Otherwise, this
   *                method will return <code>null</code>
   */
  
  public static byte[] verify(RSAPublicKey publicKey, byte[] signature)
    throws SignatureException
  {
	BigInteger sigma = null;
	BigInteger exponentiated = null; 
	BigInteger complement = null;
	
	BigInteger six = BigInteger.valueOf(6);
	BigInteger sixteen = BigInteger.valueOf(16);
	BigInteger half_modulus = publicKey.getModulus().divide(BigInteger.valueOf(2));

    byte[] ir = null;

    // compute sigma
    try{
        sigma = UByteArray.toBigInteger(signature);
        // Signatures that are not below floor(n / 2) are rejected before exponentiating.
        if(sigma.subtract(half_modulus).signum() != -1){
            return null;
        }
        exponentiated = publicKey.exp(sigma);
    }catch(NumberFormatException ex){
        throw new SignatureException();
    }
    
    // find the valid value
    if(exponentiated.mod(sixteen).equals(six)){
        ir = UByteArray.toByteArray(exponentiated);
    }else{
        // If the signer sent n - s, an odd public exponent gives n minus the block, so the
        // complement is tried next.
        complement = publicKey.getModulus().subtract(exponentiated);
        if(complement.mod(sixteen).equals(six)){
            ir = UByteArray.toByteArray(complement);
        }else{
            return null;
        }
    }

    // require MSB=1
    int ks = publicKey.getModulus().bitLength() - 1;
    if(!UByteArray.toBigInteger(ir).testBit(ks-1)){
        return null;
    }

    // require last nibble to be 6
    if((ir[ir.length-1] & 0x0F) != 0x06){
        return null;
    }

    // recover message
    return recoverMessage(ir, ks);
  }

  /**
   * Compares the result of the verify method with the specified message.
   * @param publicKey the public key
   * @param signature the signature that must be verified
   * @param message the expected message resulting from the signature
   * @return <code>true</code> iff the verification was successful.
   *
   * @exception NullPointerException if the public key or signature array are
   *                <code>null</code>
   * @exception SignatureException if the signature is invalid. Invalidness is
   *                only detected when it is obviously invalid. Otherwise, this
   *                method will return <code>false</code>
   */
  public static boolean verify(RSAPublicKey publicKey,
                                  byte[] signature, byte[] message)
    throws SignatureException
  {
    byte[] recovered_message = verify(publicKey, signature);

    return Memory.byteCompare(recovered_message, message);
  }

  /**
   *  Adds redundancy to the message.
   *
   * @param message the message
   * @param k_s the bit-length to be aligned to. This should equal k+s
   * @param marker the value XORed into the shadow byte that marks the message length
   * @return the redundant message
   */
  private static byte[] putRedundancy(byte[] message, int k_s, int marker)
  {

	// t is the number of byte pairs covering k_s - 1 bits; for k_s = 1023 that is ceil(1022 / 16)
	// = 64 pairs.
	int minimum_bits = k_s-1;
    int t = (int) Math.ceil(minimum_bits/16.0);
    int t2 = 2*t;
    int messageLength = message.length;
    byte[] redundant = new byte[2*t];
    byte[] ir = null;
    int j;
    int index;
    
    for (int i=0; i < t; i++) {
    	/* Calculate message index */
    	j = messageLength - 1 - (i % messageLength);
    	// Pairs are filled from the right: message byte at t2-1-2i, its shadow just before it,
    	// cycling backwards, so ABC fills C, B, A, C, B, A from the end.
    	redundant[t2-1-2*i] = message[j];
    	index = (message[j] < 0) ? 0x100 + message[j] : message[j];
    	redundant[t2-1-(2*i+1)] = _shadow[index];
    }
    // The marker goes into the shadow of pair messageLength - 1, which holds the first message
    // byte; recoverMessage finds the length there.
    redundant[t2-1-(2*messageLength-1)] ^= (byte)marker;

	/* If k_s == 1 (mod 8), prepend a zero byte to the block */
	if ( ((k_s-1) % 8) == 0 ) {
		ir = new byte[t2+1];
		
		System.arraycopy(redundant, 0, ir, 1, redundant.length);
		redundant = ir;
	}

    return redundant;
  }

  /**
   * Extracts the redundant message.
   *
   * @param message the redundant message
   * @param k_s the bit-length that was aligned to
   * @return the extracted message
   */
  private static byte[] recoverMessage(byte[] message, int k_s)
  {
	int t = (int) Math.ceil((k_s-1)/16.0);
	int t2 = 2*t;
    int messageLength = -1;
    int r = -1;

    byte[] padded = new byte[t2];
    int index_start = UByteArray.getByteIndex(message, (k_s-1)-1);
    int index_m2i, index_m2i_1;
    int index_shadow;
    int null_sums = 0;
    byte sum = 0;
    byte lsb0, lsb1;
    byte mu2, mu4;
    int offset;
    
    offset = message.length - padded.length;
    for (int i=message.length-1; i >= index_start; i--) {
    	padded[i-offset] = message[i];
    }
    
    // M2l
    lsb0 = padded[padded.length-1];
    lsb1 = padded[padded.length-2];
    // mu2l and mu4l
    mu2 = (byte)((lsb0 & 0xF0) >> 4);
    mu4 = (byte)((lsb1 & 0xF0) >> 4);
    
	// For k_s = 1023, Java's % gives -14, so 2 unused top bits are cleared, starting at bit 1022.
	int toBeCleared = (1-k_s) % 16;
	if (toBeCleared < 0)
		toBeCleared += 16; 
    // Make sure unused bits are 0
    int firstToBeCleared = (padded.length*8)-toBeCleared;
    UByteArray.clearBits(padded, firstToBeCleared, toBeCleared);
    
    // Must run before the loop so that pair 0 compares the real message byte with its shadow.
    padded[padded.length-1] = (byte)((_inverse_shadow[mu4] << 4) | mu2);
    	
    // recover the message
    for (int i=0; i<t; i++) {
    	// index_m2i is pair i's shadow byte and index_m2i_1 its message byte, at the offsets
    	// putRedundancy used.
    	index_m2i = t2-2-2*i;
    	index_m2i_1 = t2-2-(2*i-1);
    	index_shadow = (padded[index_m2i_1] < 0) ? 0x100 + padded[index_m2i_1] : padded[index_m2i_1];
    	
    	sum = padded[index_m2i];
    	sum ^= _shadow[index_shadow];
    	// The top pair's bits above k_s were cleared or forced by sign
    	if (i == t-1) sum &= (byte)(0xFF >>> toBeCleared);
    	// Unmarked positions XOR to 0; the marked one gives the length
    	if (sum != 0) {
    		++null_sums;
    		r = sum;
    		messageLength = i+1;
    	}
    }
    // Exactly one pair may XOR to non-zero; none or several rejects the block.
    if (null_sums != 1)
    	return null;
    // Pairs past the marked one repeat the message
    for (int i=messageLength; i<t; i++)
    	if (padded[t2-1-2*i] != (byte)(padded[t2-1-2*(i%messageLength)] & (i == t-1 ? 0xFFFF >>> toBeCleared : 0xFF)))
    		return null;
    
    // sign always uses marker 1, and a sum read as a negative byte also fails this range.
    if (r < 1 || r > 8)
    	return null;

    byte[] mp = new byte[messageLength];
    
    for (int i=0; i < messageLength; i++) {
    	mp[messageLength-1-i] = padded[padded.length-1-2*i];
    }
    
    return mp;
    
  }
}
