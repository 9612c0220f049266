/*
 * Runs a block cipher in CBC mode on top of CipherBlockBase, with subclasses supplying
 * single-block encrypt and decrypt. engineUpdate consumes whole blocks and parks any tail in the
 * residue buffer. engineDoFinal drains that residue and processes the remaining input, then pads
 * the last block when encrypting or unpads it when decrypting. The chaining value lives in
 * _temp_block, and every finishing or failing path calls reset(), which reloads it from _iv so the
 * next operation starts over. The byte-array wrappers size their result with the output-size
 * methods and trim it.
 */
package com.evvitec.crypto.provider;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;
import com.evvitec.crypto.pad.PadMode;

import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * Implements a CBC block mode encryption or decryption algorithm.
 *
 * There are two non-default primary methods:
 * encrypt(byte[], int, byte[], int)
 * decrypt(byte[], int, byte[], int)
 *
 * These need to be setup.
 */
public abstract class CipherBlockCBCBase extends CipherBlockBase
{
  /**
   * Its parity picks which _temp_block slot holds the previous ciphertext. Only decryption
   * advances it, so after reset() encryption always chains through slot 0.
   */
  protected int _tbi = 0;
  /**
   * Two chaining slots. While decrypting, the incoming ciphertext is saved in the other slot
   * before decrypt() runs, so the chaining value survives even when output overlaps input.
   */
  protected byte[][] _temp_block;
  /**
   * Scratch block for the final block that is padded or unpadded.
   */
  protected byte[] __padding_block;
  /**
   * Kept all-zero and copied over __padding_block to clear it.
   */
  protected byte[] __zero_block;

  /**
   * This constructor will set the BLOCK_SIZE to the parameter passed.
   *
   * @param block_size
   *            input data block size.
   */
  public CipherBlockCBCBase(int block_size)
  {
    super(block_size);
    _temp_block = new byte[2][BLOCK_SIZE];
    __padding_block = new byte[BLOCK_SIZE];
    __zero_block = new byte[BLOCK_SIZE];
  }

  /**
   * Encrypt or decrypt the given input data using the abstract encrypt or
   * decrypt, finishing the operation.
   *
   * @param input
   *            the input data to be processed. This can be <code>null</code>
   * @param inputOffset
   *            the offset from which processing begins
   * @param inputLen
   *            the number of bytes to process
   * @return the processed data as a byte[]
   * @exception IllegalBlockSizeException
   *                if (for a block cipher) the total number of bytes for the
   *                combined <code>input</code> and buffered data is not a
   *                multiple of the block size
   * @exception BadPaddingException
   *                if padding is expected for decryption but the decrypted data
   *                is not bounded by the appropriate padding bytes
   */
  protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
      throws IllegalBlockSizeException, BadPaddingException
  {
    try
    {
      // The buffer is sized by engineGetOutputSizeFinal; when unpadding yields fewer bytes, the
      // result is trimmed to the count actually written.
      byte[] temp = new byte[engineGetOutputSizeFinal(inputLen)];
      int tempsize = engineDoFinal(input, inputOffset, inputLen, temp, 0);
      if (tempsize != temp.length)
      {
        byte[] temp2 = new byte[tempsize];
        System.arraycopy(temp, 0, temp2, 0, temp2.length);
        temp = temp2;
      }
      return temp;
    }
    catch (ShortBufferException sbe)
    {
      // This should not happen as the call to engineGetOutputSizeFinal()
      // will be exact.
      //
      System.out.println("Serious problem in engineGetOutputSizeFinal()");
      // Returns null here instead of throwing.
      return null;
    }
  }

  protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws IllegalBlockSizeException,
      BadPaddingException, ShortBufferException
  {
    try
    {
      // Ciphertext must come in whole blocks, counting the bytes still held in the residue buffer.
      if (!_encrypting && ((_residueLength + inputLen) & (BLOCK_SIZE - 1)) != 0)
      {
        throw new IllegalBlockSizeException("Decryption input not mul. of "
            + BLOCK_SIZE);
      }

      // Be a little more specific with some of these exceptions.
      //
      if (_PadMode.toInt() == PadMode.NOPAD.toInt())
      {
        if (((_residueLength + inputLen) & (BLOCK_SIZE - 1)) != 0)
        {
          throw new IllegalBlockSizeException("NOPAD input not mul. of "
              + BLOCK_SIZE);
        }

        // Unpadded mode with no data in the whole operation produces no output.
        if ((_residueLength + inputLen + _dataProcessed) == 0)
        {
          // nothing to do.
          //
          return 0;
        }
      }
      else if (!_encrypting && (_residueLength + inputLen + _dataProcessed) == 0)
      {
        // Padded ciphertext needs at least one block, so an empty decryption is rejected.
        throw new IllegalBlockSizeException(
            "Decrypting empty input in padded mode!");
      }

      int returnValue = 0;
      int i = 0;

      // Do we have partial data left over from the last call of update()?
      //
      if (_residueLength != 0)
      {
        // Leftover and new input together still fall short of a block; they are stored, and the
        // padding step below later picks them up as residue.
        if ((_residueLength + inputLen) < BLOCK_SIZE)
        {
          // Not enough data to perform an encryption. Just store it
          // in the _residueBuffer.
          //
          if (input != null)
          {
            System.arraycopy(input, inputOffset, _residueBuffer, _residueLength,
                inputLen);
          }

          _residueLength += inputLen;
          inputLen = 0;
          inputOffset += inputLen;
          _dataProcessed += inputLen;
        }
        else
        {
          // At this stage we need to do one more encryption cycle.
          //
          int cur = _tbi & 1;
          // Bytes taken from input to complete the residue block; this is zero when the residue
          // already holds a full block, as happens while decrypting.
          int fillLen = BLOCK_SIZE - _residueLength;
          
          if (input != null)
          {
            System.arraycopy(input, inputOffset, _residueBuffer, _residueLength,
                fillLen);
          }
          
          //Encryption mode.
          //
          if (_encrypting == true)
          {
            // CBC encryption XORs the plaintext into the previous ciphertext (or the IV) and then
            // encrypts it; the ciphertext becomes the new chaining value.
            for (i = 0; i < BLOCK_SIZE; i++)
            {
              _temp_block[cur][i] ^= _residueBuffer[i];
            }

            encrypt(_temp_block[cur], 0, output, outputOffset);

            // Set tempBlock equal to output. This removes the 'twist'.
            //
            for (i = 0; i < BLOCK_SIZE; i++)
            {
              _temp_block[cur][i] = output[i + outputOffset];
            }
          }
          else
          {
            decrypt(_residueBuffer, 0, output, outputOffset);

            for (i = 0; i < BLOCK_SIZE; i++)
            {
              output[i + outputOffset] ^= _temp_block[cur][i];
              // The ciphertext just decrypted becomes the chaining value for the next block.
              _temp_block[cur][i] = _residueBuffer[i];
            }
          }

          // With the handling of a residue block completed we need to adjust
          // pointers and go to a fast encryption/decryption routine.
          //
          outputOffset += BLOCK_SIZE;
          _dataProcessed += fillLen;
          inputOffset += fillLen;
          inputLen -= fillLen;
          returnValue += BLOCK_SIZE;

          _residueLength = 0;

          // When decrypting, if this completed block was the last input, it carries the padding
          // and is unpadded in place in output.
          if (inputLen == 0 && !this._encrypting)
          {
            // No more input. If we are decrypting then carry out the
            // un-padding and then exit immediately.
            //
            try
            {
              System.arraycopy(output, outputOffset - BLOCK_SIZE,
                  __padding_block, 0, BLOCK_SIZE);

              int unpaddedLen = Pad.unpad(__padding_block, BLOCK_SIZE, _PadMode);

              // Subtracts the padding length: a 16-byte block holding 11 data bytes turns a
              // returnValue of 16 into 11.
              returnValue += (unpaddedLen - BLOCK_SIZE);
              
              reset();
              
              return returnValue;
            }
            catch (EBadPadding ebp)
            {
              // Chaining state is restored before the padding error is reported.
              reset();
              
              throw new BadPaddingException(ebp.getMessage());
            }
          }
        }
      }

      // Start of the FAST section. The last block is left for the
      // padding step below.
      //
      while (inputLen > (BLOCK_SIZE + _holdBack))
      {
        // Encryption never advances _tbi, so slot 0 is the chaining block here.
        if (this._encrypting == true)
        {
          for (i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[0][i] ^= input[i + inputOffset];
          }

          encrypt(_temp_block[0], 0, output, outputOffset);

          System.arraycopy(output, outputOffset, _temp_block[0], 0, BLOCK_SIZE);
        }
        else
        {
          int cur = _tbi & 1;
          
          // The ciphertext is saved into the other slot before decrypt() may overwrite it, and
          // _tbi++ then makes that slot current.
          System.arraycopy(input, inputOffset, _temp_block[cur ^ 1], 0, BLOCK_SIZE);

          decrypt(input, inputOffset, output, outputOffset);

          for (i = 0; i < BLOCK_SIZE; i++)
          {
            output[i + outputOffset] ^= _temp_block[cur][i];
          }

          _tbi++;
        }

        outputOffset += BLOCK_SIZE;
        _dataProcessed += BLOCK_SIZE;
        inputOffset += BLOCK_SIZE;
        inputLen -= BLOCK_SIZE;
        returnValue += BLOCK_SIZE;
      }

      // End of the FAST section. Now need to process the remaining data and 
      // pad if necessary.
      
      System.arraycopy(__zero_block, 0, __padding_block, 0, BLOCK_SIZE);

      // With __padding_block zeroed, the final plaintext (a full block, a partial tail or the
      // stored residue) is gathered here, and Pad.pad then decides whether one more block is
      // emitted.
      if (this._encrypting)
      {
        // A full final block is encrypted as data; inputLen then drops to 0, so Pad.pad sees an
        // empty block.
        if (inputLen == BLOCK_SIZE)
        {
          // Full block data. Encrypt and copy to output.
          //
          int cur = _tbi & 1;
          
          for (i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[cur][i] ^= input[i + inputOffset];
          }

          encrypt(_temp_block[cur], 0, output, outputOffset);
          
          for (i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[cur][i] = output[i + outputOffset];
          }

          outputOffset += BLOCK_SIZE;
          _dataProcessed += BLOCK_SIZE;
          inputOffset += BLOCK_SIZE;
          inputLen -= BLOCK_SIZE;
          returnValue += BLOCK_SIZE;
        }
        else if (inputLen > 0)
        {
          System.arraycopy(input, inputOffset, __padding_block, 0, inputLen);
        }
        else if (_residueLength != 0)
        {
          // Determine whether there is any data waiting for a padded output.
          //
          System.arraycopy(_residueBuffer, 0, __padding_block, 0,
              _residueLength);

          // The residue stands in as the tail length for padding.
          inputLen = _residueLength;
        }

        int padded = Pad.pad(__padding_block, inputLen, BLOCK_SIZE, _PadMode);
        // Only a return of 1 chains and encrypts __padding_block as the last ciphertext block; any
        // other result adds no output.
        if (padded == 1)
        {
          // Chain with the previous block then encrypt.
          //
          int cur = _tbi & 1;
          
          for (i = 0; i < BLOCK_SIZE; i++)
          {
            __padding_block[i] ^= _temp_block[cur][i];
          }

          encrypt(__padding_block, 0, output, outputOffset);
          returnValue += BLOCK_SIZE;
        }
      }
      else
      {
        // After the loop, a decryption leaves exactly one block here, or none, and that block
        // holds the padding.
        if (inputLen > 0)
        {
          int cur = _tbi & 1;
          
          // Decrypts into scratch rather than output, so the padding is checked before any bytes
          // are copied out.
          decrypt(input, inputOffset, __padding_block, 0);
          
          for (i = 0; i < BLOCK_SIZE; i++)
          {
            __padding_block[i] ^= _temp_block[cur][i];
          }

          try
          {
            int unpaddedLen = Pad.unpad(__padding_block, BLOCK_SIZE, _PadMode);
            
            // Only the data bytes before the padding reach output.
            System.arraycopy(__padding_block, 0, output, outputOffset, unpaddedLen);
            
            returnValue += unpaddedLen;
          }
          catch (EBadPadding ebp)
          {
            reset();

            throw new BadPaddingException(ebp.getMessage());
          }
        }
      }

      // reset is called and the values set to the initial values.
      //
      reset();

      // Total bytes written to output.
      return returnValue;
    }
    catch (ArrayIndexOutOfBoundsException aioobe)
    {
      // An output array that is too short surfaces as an index error from the copies and loops; it
      // is reported as ShortBufferException after the state is reset.
      reset();

      throw new ShortBufferException("The buffer was to small.");
    }
  }

  protected void engineSetMode(String mode) throws NoSuchAlgorithmException
  {
    // The check ignores case; nothing is stored, because CBC is the only mode.
    if (!mode.toUpperCase().equals("CBC"))
    {
      throw new NoSuchAlgorithmException(
          "This class only supports CBC mode.");
    }
  }

  /**
   * This method is used to implement the javax.crypto.Cipher.update()
   * method for the Cipher cover class.
   *
   * The role of this method is to find out if a full block if available
   * and perform an encryption or decryption on that data. If there is
   * no full block then <code>null</code> is returned and the data is
   * stored in the residue buffer: _residueBuffer.
   *
   * @param input
   *            the input data to be ciphered. This cannot be <code>null</code>
   * @param inputOffset
   *            the offset from which ciphering should begin
   * @param inputLen
   *            the number of bytes to encipher
   * @return the encrypted data as a byte[]
   */
  protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen)
  {
    try
    {
      byte[] temp = new byte[engineGetOutputSizeUpdate(inputLen)];
      int tempsize = engineUpdate(input, inputOffset, inputLen, temp, 0);
      if (tempsize != temp.length)
      {
        // Remove unused space.
        //
        byte[] temp2 = new byte[tempsize];
        System.arraycopy(temp, 0, temp2, 0, tempsize);
        temp = temp2;
      }

      if (temp.length == 0)
      {
        // No full block is ready yet, so null is returned instead of an empty array.
        return null;
      }

      return temp;
    }
    catch (ShortBufferException sbe)
    {
      // This should not happen as the call to engineGetOutputSizeUpdate()
      // will be exact.
      //
      System.out
          .println("Something very wrong in engineGetOutputSizeUpdate()");

      // Wrapped as an unchecked ProviderException, unlike the null returned by the engineDoFinal
      // wrapper.
      throw new ProviderException(sbe);
    }
  }

  /**
   * This method is used to implement the javax.crypto.Cipher.update()
   * method for the Cipher cover class.
   *
   * The role of this method is to find out if a full block if available
   * and perform an encryption or decryption on that data. If there is
   * no full block then 0 is returned and the data is
   * stored in the residue buffer: _residueBuffer.
   *
   * @param input
   *            the input data to be ciphered. This cannot be <code>null</code>
   * @param inputOffset
   *            the offset from which ciphering should begin
   * @param inputLen
   *            the number of bytes to encipher
   * @param output
   *            the buffer for the result
   * @param outputOffset
   *            the offset in output where the result is stored
   * @return the number of bytes stored in output
   */
  protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
      byte[] output, int outputOffset) throws ShortBufferException
  {
    try
    {
      int returnValue = 0;

      // Do we have partial data left over from the last call of update()?
      //
      if (_residueLength != 0)
      {
        // holdBack keeps a complete block buffered while decrypting. With BLOCK_SIZE 16 and 10
        // bytes stored, 6 more give 16 < 17, so the block waits for doFinal to unpad it.
        if ((_residueLength + inputLen) < (BLOCK_SIZE + _holdBack))
        {
          // Not enough data to perform an encryption. Just store it
          // and return.
          // Just exit now but store the input in the _residueBuffer.
          //
          System.arraycopy(input, inputOffset, _residueBuffer, _residueLength,
              inputLen);

          _residueLength += inputLen;
          inputLen = 0;
          inputOffset += inputLen;
          _dataProcessed += inputLen;

          return 0;
        }
        else
        {
          // At this stage we need to do one more encryption cycle.
          //
          int cur = _tbi & 1;
          int next = (_tbi + 1) & 1;
          // This is zero when a full decrypt block was held back; only the stored block is then
          // processed here.
          int fillLen = BLOCK_SIZE - _residueLength;

          System.arraycopy(input, inputOffset, _residueBuffer, _residueLength,
              fillLen);

          // Encryption mode.
          //
          if (_encrypting == true)
          {
            for (int i = 0; i < BLOCK_SIZE; i++)
            {
              _temp_block[cur][i] ^= _residueBuffer[i];
            }
            
            encrypt(_temp_block[cur], 0, output, outputOffset);

            // Set tempBlock equal to output. This removes the 'twist'.
            //
            for (int i = 0; i < BLOCK_SIZE; i++)
            {
              _temp_block[cur][i] = output[i + outputOffset];
            }
          }
          else
          {
            for (int i = 0; i < BLOCK_SIZE; i++)
            {
              // The ciphertext is copied to the next slot before decrypt() writes output.
              _temp_block[next][i] = _residueBuffer[i];
            }
            
            decrypt(_residueBuffer, 0, output, outputOffset);

            for (int i = 0; i < BLOCK_SIZE; i++)
            {
              output[i + outputOffset] ^= _temp_block[cur][i];
            }

            _tbi++;
          }

          // With the handling of a residue block completed we need to adjust
          // pointers and go to a fast encryption/decryption routine.
          //
          outputOffset += BLOCK_SIZE;
          _dataProcessed += fillLen;
          inputOffset += fillLen;
          inputLen -= fillLen;
          // returnValue counts output bytes, always in whole blocks.
          returnValue += BLOCK_SIZE;
        }
      }

      // Start of the FAST section.
      //
      while (inputLen >= (BLOCK_SIZE + _holdBack))
      {
        int cur = _tbi & 1;
        int next = (_tbi + 1) & 1;
        
        if (_encrypting == true)
        {
          for (int i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[cur][i] ^= input[i + inputOffset];
          }
          
          encrypt(_temp_block[cur], 0, output, outputOffset);

          // Set tempBlock equal to output. This removes the 'twist'.
          //
          for (int i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[cur][i] = output[i + outputOffset];
          }
        }
        else
        {
          for (int i = 0; i < BLOCK_SIZE; i++)
          {
            _temp_block[next][i] = input[i + inputOffset];
          }
          
          decrypt(input, inputOffset, output, outputOffset);

          for (int i = 0; i < BLOCK_SIZE; i++)
          {
            output[i + outputOffset] ^= _temp_block[cur][i];
          }

          _tbi++;
        }

        outputOffset += BLOCK_SIZE;
        _dataProcessed += BLOCK_SIZE;
        inputOffset += BLOCK_SIZE;
        inputLen -= BLOCK_SIZE;
        returnValue += BLOCK_SIZE;
      }

      // End of the FAST section.
      //
      if (inputLen != 0)
      {
        // Leftovers always start at index 0, because any earlier residue was consumed above.
        System.arraycopy(input, inputOffset, _residueBuffer, 0, inputLen);

        _residueLength = inputLen;
        // _dataProcessed counts buffered bytes as well as processed ones.
        _dataProcessed += inputLen;
      }
      else
      {
        _residueLength = 0;
      }

      return returnValue;
    }
    catch (ArrayIndexOutOfBoundsException aioobe)
    {
      reset();

      throw new ShortBufferException("The buffer was to small.");
    }
  }

  protected void reset()
  {
    super.reset();
    // Reloads the chaining value from _iv into slot 0 and, with _tbi zeroed, starts a fresh CBC
    // chain for the next operation.
    System.arraycopy(_iv, 0, _temp_block[0], 0, _iv.length);
    _tbi = 0;
  }

  /**
   * Transforms exactly one BLOCK_SIZE block from input at inputOffset into output at outputOffset.
   */
  protected abstract void encrypt(byte[] input, int inputOffset, byte[] output,
      int outputOffset);

  /**
   * Inverse single-block transform; callers XOR the chaining value into the result afterwards.
   */
  protected abstract void decrypt(byte[] input, int inputOffset, byte[] output,
      int outputOffset);
}
