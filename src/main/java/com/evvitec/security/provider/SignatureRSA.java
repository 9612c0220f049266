/*
 * Performs raw RSA signing and verification, with no digest or padding step, over a message
 * collected in an 8192-byte buffer, so the caller must format the data first. Init with a private
 * key switches to signing and clears the public key, and init with a public key does the reverse.
 * Updates append to the buffer, and each sign or verify copies out the filled bytes, resets the
 * count and calls the library Signature routines once.
 */
package com.evvitec.security.provider;

import com.evvitec.crypto.rsa.Signature;
import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;

/**
 * A Signature class without padding/digest, but just the bare RSA signature. Further
 * documentation can be found at the java.security.SignatureSpi class. The whole message is
 * buffered in memory before signing or verifying. As a result, the class should not be
 * used with very large arbitrary sized byte arrays.<br>
 * No support for parameters, algorithm specification and "secure random" yet.<br>
 * <b>VERY IMPORTANT NOTE TO USE THIS CLASS!!!</b><br>
 * THIS CLASS MAY NOT BE USED AS A STAND ALONE SIGNATURE FUNCTION. YOU FIRST HAVE
 * TO MAKE/ENSURE THAT YOUR DATA IS FORMATTED/PADDED BEFORE THE RAW RSA OPERATION TO
 * AVOID CERTAIN TYPES OF ATTACKS ON RAW KEYS.<br>
 */
public
	class SignatureRSA extends java.security.SignatureSpi {

	//Maximum message size (exclusive)
	private static final int BUFFERSIZE = 8192;

   /**
    * Preallocated buffer for incoming bytes. To avoid memory garbage
    * too often.
    */
	private byte[] _buffer = null;
	/**
	 * Holds the trimmed copy of the message last signed or verified, and each call replaces it.
	 */
	private byte[] _message = null;
   // current byte count in buffer
	private int _offset = 0;
	/**
	 * Set only by engineInitVerify and cleared by engineInitSign, so it also acts as the
	 * verify-mode flag.
	 */
	private RSAPublicKey _publicKey = null;
	/**
	 * Set only by engineInitSign and cleared by engineInitVerify, and engineSign checks it to
	 * confirm the mode.
	 */
	private RSAPrivateKey _privateKey = null;

/**
  * Initialize the RSA signature engine with a public key. The key has to be
  * an implementation of this libraries RSAPublicKey interface
  * or a java.security.interfaces.RSAPublicKey interface. The public key
  * will be used to verify any incoming "MessageDigest + signature" inputs. Any
  * object that was initialized previously can be reinitialised with this method.
  *
  * @param publicKey part of the keypair to initiate the signature engine with.
  * @exception java.security.InvalidKeyException
  *            the passed in Key is not of class RSAPublicKey or java.security.interfaces.RSAPublicKey
  * @see java.security.interfaces.RSAPublicKey
  * @see java.security.interfaces.RSAPrivateKey
  */
 protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
	// Uses the library's own key directly; a standard RSA public key is converted from its modulus
	// and public exponent, and any other type throws before state changes.
	if(publicKey instanceof RSAPublicKey) {
	 	_publicKey = (RSAPublicKey)publicKey;
   	 	_privateKey = null;
	 } else if(publicKey instanceof java.security.interfaces.RSAPublicKey) {
	 	_publicKey = new RSAPublicKey (((java.security.interfaces.RSAPublicKey)publicKey).getModulus(),
			  			  ((java.security.interfaces.RSAPublicKey)publicKey).getPublicExponent());
		_privateKey = null;
	 } else {
		throw new InvalidKeyException("No support for this type of key! (" + publicKey.getClass().getName() + ")");
	 }

	//buffer has to be recreated
	_buffer = new byte[BUFFERSIZE];
	// With a new buffer the count starts at zero, so bytes fed before this init are lost.
	_offset = 0;

 }

 /**
  * In this implementation, there is no fallback to a system-wide default key exchange object.
  *
  * @param privateKey part of the keypair to initiate the signature engine with.
  * @exception java.security.InvalidKeyException
  *            the passed in Key is not of class RSAPrivateKey or java.security.interfaces.RSAPrivateKey
  * @see java.security.interfaces.RSAPublicKey
  * @see java.security.interfaces.RSAPrivateKey
  */
 protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {

	 // Signing-side counterpart of engineInitVerify: the private key is kept or rebuilt from its
	 // modulus and private exponent, and the public key is dropped.
	 if(privateKey instanceof RSAPrivateKey) {
	 	_privateKey = (RSAPrivateKey)privateKey;
   	 	_publicKey = null;
	 } else if(privateKey instanceof java.security.interfaces.RSAPrivateKey) {
	 	_privateKey = new RSAPrivateKey (((java.security.interfaces.RSAPrivateKey)privateKey).getModulus(),
			  			  ((java.security.interfaces.RSAPrivateKey)privateKey).getPrivateExponent());
		_publicKey = null;
	 } else {
		throw new InvalidKeyException("No support for this type of key! (" + privateKey.getClass().getName() + ")");
	 }

    //Keep an initialized buffer on hand. To build the message.
	_buffer = new byte[BUFFERSIZE];
	// Resets the count so that the next update starts a new message.
	_offset = 0;

 }

 /**
  * Convenience method, only stores the given SecureRandom,
  * then calls above method.
  *
  * No support for random number generator yet!
  */
 protected void engineInitSign (PrivateKey privateKey, SecureRandom random) throws InvalidKeyException {
	// Stores the random source and reuses the one-argument init for the key and the buffer.
	appRandom = random;
	engineInitSign(privateKey);
 }

 protected SecureRandom appRandom;

protected void engineUpdate (byte b) throws SignatureException {
	// A null buffer means neither init method has run.
	if(_buffer == null)
		throw new SignatureException("Signature not initialized");

	// Refuses the byte once 8191 bytes are held, so index 8191 of the buffer is never written.
	if(_offset + 1 >= BUFFERSIZE)
		throw new SignatureException("Message too long!");
	_buffer[_offset++] = b;
 }

 protected void engineUpdate (byte[] b, int off, int len) throws SignatureException {
	if(_buffer == null)
		throw new SignatureException("Signature not initialized");

	// The whole range is rejected before any copying when it would bring the count to 8192 or
	// more; for example, 4096 buffered plus len 4095 is accepted, while plus 4096 throws.
	if(_offset + len >= BUFFERSIZE)
		throw new SignatureException("Message too long!");

	System.arraycopy(b,off,_buffer,_offset,len);
	_offset += len;
 }

 /**
  * Produce a signature based on all the data that has been given to this
  * object so far. If no data has been given, an exception with message "No message to sign!"
  * is thrown.
  *
  * @return a representation of an RSA signature, based on the identifier of the RSA algorithm.
  * @exception java.security.SignatureException
  *   Occurs when engine not initialized properly or when no data has been given (both message text
  *   in the exception).
  */
 protected byte[] engineSign() throws SignatureException {
 	// Signing needs the buffer and the private key, so an engine last set up for verifying fails
 	// here.
 	if(_buffer != null && _privateKey != null) {
		if(_offset != 0) {
			try {
				//Create new array to indicate the full part of the bytebuffer
				_message = new byte[_offset];
				// Copies just the filled bytes, so the array handed to Signature.sign is exactly
				// the message.
				System.arraycopy(_buffer,0,_message,0,_offset);
				//reset for the next message
				_offset = 0;
				// The count was cleared first, so even a failed signature consumes the message,
				// and the failure is rewrapped with its text.
				return Signature.sign(_privateKey,_message);
			} catch (Exception ex) {
				throw new SignatureException(ex.getMessage());
			}
		} else
			throw new SignatureException("No message to sign!");
	} else
		throw new SignatureException("Signature not initialized!");
 }

 /**
  * Sign the data which has been put into this signature engine. If this method is called
  * without previously initialising the object with a private key, a "Signature not Initialized!"
  * exception will be thrown. If no data has been given, an exception with message "No message to sign!"
  * is thrown.
  *
  * @param outbuf The buffer to place the signature bytes in.
  * @param offset The offset into outbuf where the signature bytes should begin.
  * @param len    The number of bytes (in outbuf) available to store the signature bytes.
  * @return the number of bytes placed into outbuf
  * @exception java.security.SignatureException
  *   Occurs when engine not initialized properly or when no data has been given (both message text
  *   in the exception).
  */
 protected int engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
 	// Shares the checks and buffer handling of the other engineSign, but writes into the caller's
 	// array.
 	if(_buffer != null && _privateKey != null) {
		if(_offset != 0) {
			try {
				//Create new array to indicate the full part of the bytebuffer
				_message = new byte[_offset];
				System.arraycopy(_buffer,0,_message,0,_offset);
				//reset for the next message
				_offset = 0;
				byte[] result = Signature.sign(_privateKey,_message);

				// The length check comes after signing and after the count is reset, so a
				// too-small len also loses the buffered message.
				if(result.length > len)
					throw new SignatureException("Result is larger than bufferlength!");

				System.arraycopy(result,0,outbuf,offset,result.length);
				// Returns the signature size; for example, 256 when a 256-byte result is written
				// from outbuf[offset] onward.
				return result.length;
			} catch (Exception ex) {
				//Check whether exception was also a signature exception.
				if(ex instanceof SignatureException)
					throw (SignatureException)ex;

				// A SignatureException, including the size error above, passes through unchanged;
				// anything else, such as an index error from copying past the end of outbuf,
				// becomes a SignatureException with the same text.
				throw new SignatureException(ex.getMessage());
			}
		} else
			throw new SignatureException("No message to sign!");
	} else
		throw new SignatureException("Signature not initialized!");
 }


 /**
  * Verify the data which has been put into this RSA signature engine with a signature. If this
  * method is called without previously initialising the object with a public key, a "Signature not Initialized!"
  * exception will be thrown. If no data has been given, an exception with message "No message to verify!"
  * is thrown.
  *
  * @param sigBytes the signature bytes to verify. Raw data only.
  * @return true if databytes match signature. false if the given signature is
  *         not verifiable.
  * @exception java.security.SignatureException
  *            the engine is not initialized or no data has been given.
  */
 protected boolean engineVerify(byte[] sigBytes) throws SignatureException {

	//Verify to see whether an appropriate key has been set.
	if(_buffer != null && _publicKey != null) {
		// Zero buffered bytes is an error here, not a verification of an empty message.
		if(_offset != 0) {
			//Create new array to indicate the full part of the bytebuffer
			_message = new byte[_offset];
			System.arraycopy(_buffer,0,_message,0,_offset);
			//reset for the next message
			_offset = 0;
			try {
				// Only SignatureException is caught here, so other exceptions from
				// Signature.verify reach the caller.
				return Signature.verify(_publicKey,sigBytes,_message);
			} catch (SignatureException sex) {
				//A failing verification is reported as false
				sex.printStackTrace();
				// A SignatureException from the library is printed and turned into false, so a
				// malformed signature reads as a failed match.
				return false;
			}
		} else
			throw new SignatureException("No message to verify!");
	} else
		throw new SignatureException("Signature not initialized!");
 }

 /**
  * Not implemented. Deprecated method
  */
 protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
	// Always throws, because this engine takes no parameters through the deprecated API.
	throw new InvalidParameterException("DEPRECATED METHOD!");
 }

 /**
  * Not implemented. Deprecated method
  */
 protected Object engineGetParameter(String param) throws InvalidParameterException {
	throw new InvalidParameterException("DEPRECATED METHOD!");
 }

} //end SignatureRSA
