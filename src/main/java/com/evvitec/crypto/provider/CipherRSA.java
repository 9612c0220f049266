/*
 * Implements a JCE RSA cipher that gathers all input from update calls into one growing buffer and
 * performs a single PKCS#1 v1 block operation in doFinal. One of the engineInit overloads must run
 * first: it stores both key objects, works out the modulus byte length and the direction, and
 * empties the buffer. engineUpdate only appends bytes and never produces output. engineDoFinal
 * checks the buffered length against the modulus, hands a trimmed copy to Pkcs1v1.encrypt or
 * Pkcs1v1.decrypt, and always clears the count so the instance can be reused with the same key.
 * The padding chosen by engineSetPadding is used only when encrypting.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.pad.PadMode;
import com.evvitec.crypto.rsa.CorruptEncryptionBlockException;
import com.evvitec.crypto.rsa.ParameterOutOfBoundsException;
import com.evvitec.crypto.rsa.Pkcs1v1;
import com.evvitec.crypto.rsa.UnknownBlocktypeException;
import com.evvitec.security.RSAPrivateKey;
import com.evvitec.security.RSAPublicKey;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class CipherRSA extends CipherSpi
{

  /**
   * Filled on every init together with _priKey; encryption reads this field and decryption reads
   * _priKey.
   */
  private RSAPublicKey _pubKey;
  private RSAPrivateKey _priKey;
  /**
   * Block type passed to Pkcs1v1.encrypt: 0, 1 or 2 as set by engineSetPadding, and 2 until then.
   */
  private int _padding = 2;
  /**
   * Accumulation buffer whose length is its capacity and may exceed _inputLen, so only the first
   * _inputLen bytes are data.
   */
  private byte[] _input;
  private int _inputLen;
  /**
   * Modulus length in whole bytes; it is both the upper bound on buffered input and the reported
   * output size.
   */
  private int _modLen;
  private boolean _encrypt;

  // Public flag, always off.
  public final static boolean _BWSmode = false;

  

  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
  throws IllegalBlockSizeException
  {
    // Trailing input is appended first so the length check below covers everything given since the
    // last init or doFinal.
    if (input != null && inputLen > 0) engineUpdate(input, inputOffset, inputLen);
    // Input must be 1 to _modLen bytes; with a 1024-bit modulus that is 1..128, so 129 buffered
    // bytes fail here, and the count is reset first so the rejected data does not carry into the
    // next call.
    if(_inputLen == 0 || _inputLen > _modLen){
        _inputLen = 0;
        throw new IllegalBlockSizeException("Too much input");
    }
    
    // Copies exactly _inputLen bytes because _input may carry spare capacity left over from growth
    // in engineUpdate.
    byte[] temp = new byte[_inputLen];
    System.arraycopy(_input, 0, temp, 0, _inputLen);
    byte[] output;
    
    // Each Pkcs1v1 failure is reported as IllegalBlockSizeException, the only checked exception
    // this method declares, with a message naming which failure it was.
    try {
        if(_encrypt){
          output = Pkcs1v1.encrypt(_pubKey, (byte)_padding, temp);
        }else{
          // Decryption ignores _padding; only the private key and the data are passed.
          output = Pkcs1v1.decrypt(_priKey, temp);
        }
        
    } catch (ParameterOutOfBoundsException exc) {
      throw new IllegalBlockSizeException("PKCS1v1 Exception: Parameter out of bounds");
    } catch (UnknownBlocktypeException exc) {
      throw new IllegalBlockSizeException("PKCS1v1 Exception: Bad padding specified");
    } catch (CorruptEncryptionBlockException exc) {
      throw new IllegalBlockSizeException("PKCS1v1 Exception: Corrupt encryption block");
    } finally {
      // Runs on success and on every failure, so the next operation always starts with an empty
      // buffer.
      _inputLen = 0;
    }

    return output;
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
  byte[] output, int outputOffset)
  throws IllegalBlockSizeException, ShortBufferException
  {
    // The whole operation runs before the room check, so on ShortBufferException the buffered
    // input has already been consumed.
    byte[] result = engineDoFinal(input, inputOffset, inputLen);
    if (output.length - outputOffset < result.length)
      throw new ShortBufferException("Output buffer too small");
    System.arraycopy(result, 0, output, outputOffset, result.length);
    return result.length;
  }

  protected int engineGetBlockSize()
  {
    // block size isn't applicable
    return 0;
  }

  protected byte[] engineGetIV()
  {
    // no IV
    return null;
  }

  protected int engineGetOutputSize(int inputLen)
  {
    // Both branches give the modulus byte length, whatever inputLen is.
    if(_encrypt) return _modLen; else return _modLen;
  }

  /**
   * Shared by all the protected init overloads, which ignore their random and parameter arguments.
   */
  private void engineInit(int opmode, Key key)
  throws InvalidKeyException
  {
    // Whatever the key type, both _pubKey and _priKey end up built from the one modulus and
    // exponent that key carries, so doFinal can read either field.
    if(key instanceof RSAPrivateKey){
      _priKey = (RSAPrivateKey)key;
      _pubKey = new RSAPublicKey (_priKey.getModulus(), _priKey.getPrivateExponent());
    }
    else if(key instanceof RSAPublicKey){
        _pubKey = (RSAPublicKey)key;
        _priKey = new RSAPrivateKey (_pubKey.getModulus(), _pubKey.getPublicExponent());
    }
    else if(key instanceof java.security.interfaces.RSAPublicKey){
      _pubKey = new RSAPublicKey(((java.security.interfaces.RSAPublicKey)key).getModulus(), ((java.security.interfaces.RSAPublicKey)key).getPublicExponent());
      _priKey = new RSAPrivateKey(((java.security.interfaces.RSAPublicKey)key).getModulus(), ((java.security.interfaces.RSAPublicKey)key).getPublicExponent());
    }
    else if(key instanceof java.security.interfaces.RSAPrivateKey){
      _pubKey = new RSAPublicKey(((java.security.interfaces.RSAPrivateKey)key).getModulus(), ((java.security.interfaces.RSAPrivateKey)key).getPrivateExponent());
      _priKey = new RSAPrivateKey(((java.security.interfaces.RSAPrivateKey)key).getModulus(), ((java.security.interfaces.RSAPrivateKey)key).getPrivateExponent());
    }
    else {
      throw new InvalidKeyException("Not a valid RSA key");
    }
    // Rounds the bit length up to whole bytes: 2048 bits gives (2048+7)/8 = 256, and 1025 bits
    // gives 129.
    _modLen = (_priKey.getModulus().bitLength() + 7) / 8;
    _encrypt = (opmode == Cipher.ENCRYPT_MODE);
    // Drops the old buffer so that engineUpdate allocates a fresh one sized to its first input.
    _input = null;
    _inputLen = 0;
  }

  protected void engineInit(int opmode, Key key, SecureRandom random)
  throws InvalidKeyException
  {
    engineInit(opmode, key);
  }

  protected void engineInit(int opmode, Key key, AlgorithmParameters algParam,
  SecureRandom random)
  throws InvalidKeyException
  {
    engineInit(opmode, key);
  }

  protected void engineInit(int opmode, Key key,
  AlgorithmParameterSpec params,
  SecureRandom random)
  throws InvalidKeyException
  {
    engineInit(opmode, key);
  }

  protected void engineSetMode(String mode)
  throws NoSuchAlgorithmException
  {
    // no modes for CipherRSA
    return;
  }

  protected void engineSetPadding(String padding)
  throws NoSuchPaddingException
  {
    // Matches the padding string against the PadMode names; any other string throws
    // NoSuchPaddingException and leaves the current block type unchanged.
    if (padding.equals(PadMode.PKCS1_BT0.toString()))
      _padding = 0;
    else if (padding.equals(PadMode.PKCS1_BT1.toString()))
      _padding = 1;
    else if (padding.equals(PadMode.PKCS1_BT2.toString()))
      _padding = 2;
    else
      throw new NoSuchPaddingException("No Such padding");
  }

  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    // The bounds check runs before any copy, so bad arguments leave the buffer unchanged.
    if (input == null || inputOffset < 0 || inputLen < 0 || inputOffset + inputLen > input.length)
      throw new InvalidParameterException
      ("Null input buffer or bad offset or length parameters");
    if (_input == null) {
      _input = new byte[inputLen];
      System.arraycopy(input, inputOffset, _input, 0, inputLen);
      _inputLen = inputLen;
    }
    else if(_inputLen + inputLen < _input.length){
       System.arraycopy(input, inputOffset, _input, _inputLen, inputLen);
       _inputLen += inputLen;
    }
    else {
      byte[] temp;
      // Grows to the larger of double the capacity and exactly enough room: capacity 4 plus 10 new
      // bytes gives 14, and capacity 10 plus 3 gives 20.
      if (2 * _input.length < _input.length + inputLen)
        temp = new byte[_input.length + inputLen];
      else
        temp = new byte[2 * _input.length];
      System.arraycopy(_input, 0, temp, 0, _inputLen);
      System.arraycopy(input, inputOffset, temp, _inputLen, inputLen);
      _input = temp;
      _inputLen += inputLen;
    }
    // Returns null because nothing is produced until doFinal.
    return null;
  }

  protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
  byte[] output, int outputOffset)
  throws ShortBufferException
  {
    if (output == null || outputOffset < 0 || outputOffset > output.length)
      throw new InvalidParameterException
      ("Null output buffer or bad offset or length parameters");
    // Requires room for a full block even though nothing is written here and 0 is returned.
    if (output.length < _modLen)
      throw new ShortBufferException("Outputbuffer too short");
    engineUpdate(input, inputOffset, inputLen);
    return 0;
  }

    protected AlgorithmParameters engineGetParameters()
    {
        return null;
    }

    protected int engineGetKeySize(Key k) throws InvalidKeyException
    {
        // Key size is the modulus bit length, and it is accepted only from the standard
        // java.security.interfaces RSA key types.
        if (k instanceof java.security.interfaces.RSAPublicKey) {
            java.security.interfaces.RSAPublicKey pk = (java.security.interfaces.RSAPublicKey) k;
            return pk.getModulus().bitLength();
        }
        if (k instanceof java.security.interfaces.RSAPrivateKey) {
            java.security.interfaces.RSAPrivateKey pk = (java.security.interfaces.RSAPrivateKey) k;
            return pk.getModulus().bitLength();
        } else {
            throw new InvalidKeyException("Not an RSA key");
        }
    }

} // end of CipherRSA
