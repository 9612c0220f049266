/*
 * Holds the state and size rules shared by block ciphers plugged into the JCA CipherSpi: block
 * size, padding mode, direction, IV and a one-block residue buffer for input that has not yet
 * filled a block. The output-size methods round byte counts with bit masks, so BLOCK_SIZE must be
 * a power of two. Subclasses do the actual block processing and call reset() to clear the
 * per-operation counters.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.pad.PadMode;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.CipherSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Base for CipherSpi classes.
 */
public abstract class CipherBlockBase extends CipherSpi
{
  // 1 while decrypting: a full block is only processed when more input
  // follows, so the last block stays for unpadding; 0 while encrypting.
  protected int _holdBack;
  /**
   * Fixed at construction; the output-size masks ~(BLOCK_SIZE - 1) only round down to a block
   * multiple when BLOCK_SIZE is a power of two.
   */
  protected final int BLOCK_SIZE;
  protected PadMode _PadMode = PadMode.ISO10126;
  protected boolean _encrypting;
  protected byte[] _iv;
  protected byte[] _residueBuffer;
  /**
   * Number of bytes held in _residueBuffer, from 0 up to BLOCK_SIZE.
   */
  protected int _residueLength = 0;
  /**
   * Counts the input bytes consumed by the current operation; a total of zero in doFinal marks an
   * empty operation.
   */
  protected int _dataProcessed = 0;
  protected SecureRandom _sran;

  /**
   * Initiate the generic block members.
   *
   * @param block_size
   *            The block size of the algorithm.
   */
  public CipherBlockBase(int block_size)
  {
    BLOCK_SIZE = block_size;
    _iv = new byte[BLOCK_SIZE];
    _residueBuffer = new byte[BLOCK_SIZE];
  }

  protected int engineGetBlockSize()
  {
    return BLOCK_SIZE;
  }

  protected byte[] engineGetIV()
  {
    byte[] temp = new byte[BLOCK_SIZE];
    // A copy is returned, so callers cannot alter the IV held in _iv.
    System.arraycopy(_iv, 0, temp, 0, BLOCK_SIZE);
    return temp;
  }

  protected int engineGetOutputSize(int inputLen)
  {
    int totalLength = _residueLength + inputLen;

    if (_PadMode.toInt() == PadMode.NOPAD.toInt())
    {
      return totalLength & ~(BLOCK_SIZE - 1);
    }

    // Padded output always grows by one block: with BLOCK_SIZE 8, a total of 13 gives (13 + 8) &
    // ~7 = 16, and a total of 16 gives 24.
    return (totalLength + BLOCK_SIZE) & ~(BLOCK_SIZE - 1);
  }

  protected int engineGetOutputSizeUpdate(int inputLen)
  {
    // Update only emits whole blocks; the rest waits in the residue buffer.
    return (_residueLength + inputLen) & ~(BLOCK_SIZE - 1);
  }

  protected int engineGetOutputSizeFinal(int inputLen)
  {
    int totalLength = _residueLength + inputLen;

    if (_PadMode.toInt() == PadMode.NOPAD.toInt())
    {
      return totalLength & ~(BLOCK_SIZE - 1);
    }
    else
    {
      if (_encrypting)
      {
        return (totalLength + BLOCK_SIZE) & ~(BLOCK_SIZE - 1);
      }
      else
      {
        // Decryption strips the padding later, so the whole-block input length is an upper bound
        // that the caller trims.
        return totalLength & ~(BLOCK_SIZE - 1);
      }
    }

  }

  protected void engineSetPadding(String padding) throws NoSuchPaddingException
  {
    // Names are matched case-insensitively, and each mode accepts one or two spellings; anything
    // else throws without changing _PadMode.
    if (padding.equalsIgnoreCase("NOPAD")
        || padding.equalsIgnoreCase("nopadding"))
    {
      _PadMode = PadMode.NOPAD;
    }
    else if (padding.equalsIgnoreCase("OPAD")
        || padding.equalsIgnoreCase("0PAD"))
    {
      _PadMode = PadMode.OPAD;
    }
    else if (padding.equalsIgnoreCase("ISO10126"))
    {
      _PadMode = PadMode.ISO10126;
    }
    else if (padding.equalsIgnoreCase("PADFF16")
        || padding.equalsIgnoreCase("FF16"))
    {
      _PadMode = PadMode.PADFF16;
    }
    else if (padding.equalsIgnoreCase("PKCS5")
        || padding.equalsIgnoreCase("PKCS5Padding"))
    {
      _PadMode = PadMode.PKCS5;
    }
    else
    {
      throw new NoSuchPaddingException("No Such padding");
    }
  }

  protected int engineGetKeySize(Key k) throws InvalidKeyException
  {
    if (k instanceof SecretKeyDes)
    {
      return 56;
    }

    if (k instanceof SecretKey3Des)
    {
      return 112;
    }

    if (k instanceof SecretKeyAes)
    {
      return 128;
    }

    if (k instanceof SecretKey)
    {
      SecretKey sk = (SecretKey) k;

      // This just assumes that the number of bytes in a secret key
      // are stripped of parity bits.
      //
      int keybytes = sk.getEncoded().length;

      // Converts bytes to bits, so a 24-byte encoding gives 192.
      return keybytes << 3;
    }

    throw new InvalidKeyException("Key is not a SecretKey");
  }

  // not implemented.
  protected AlgorithmParameters engineGetParameters()
  {
    return null;
  }
  
  protected void reset()
  {
    // Only the counters are cleared here; subclasses extend this to restore their chaining state.
    _residueLength = 0;
    _dataProcessed = 0;
  }
}
