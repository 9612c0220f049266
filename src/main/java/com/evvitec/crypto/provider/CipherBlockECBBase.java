/*
 * Implements the buffering, block-by-block processing and final padding for ECB block ciphers,
 * leaving only single-block encrypt and decrypt to subclasses. engineUpdate processes whole blocks
 * and keeps the leftover bytes in _residueBuffer, counted by _residueLength. engineDoFinal first
 * completes that residue, then runs the remaining blocks, then pads the last block when encrypting
 * or strips padding from it when decrypting. Subclass init sets _encrypting and _holdBack; a
 * holdback of 1 makes decryption keep the last full block buffered until doFinal so its padding
 * can be checked. Every normal or error exit from doFinal calls reset(), and the byte[]-returning
 * variants wrap the offset-based ones.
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
 * This class serves as the superclass for all ECB mode Block Ciphers.
 * <p>
 * Subclasses pass their block size to the superclass constructor.
 * </p>
 */
public abstract class CipherBlockECBBase extends CipherBlockBase {

	/**
	 * Constructor.
	 * 
	 * @param block_size
	 *            block size (in bytes) supported by this cipher.
	 */
	public CipherBlockECBBase(int block_size) {
		// BLOCK_SIZE is set by the superclass call, so the scratch blocks below must be allocated
		// after it.
		super(block_size);
		__padding_block = new byte[BLOCK_SIZE];
		__zero_block = new byte[BLOCK_SIZE];
	}

	/**
	 * See the spec of engineDoFinal(byte[], int, int) in class
	 * javax.crypto.CipherSpi.
	 */
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalBlockSizeException, BadPaddingException {
		try {
			// The buffer is sized by engineGetOutputSizeFinal; when decryption strips padding
			// fewer bytes are written, and the copy below trims the result to the count returned.
			byte[] temp = new byte[engineGetOutputSizeFinal(inputLen)];
			int tempsize = engineDoFinal(input, inputOffset, inputLen, temp, 0);
			if (tempsize != temp.length) { // padding removed
				byte[] temp2 = new byte[tempsize];
				System.arraycopy(temp, 0, temp2, 0, temp2.length);
				temp = temp2;
			}
			return temp;
		} catch (ShortBufferException sbe) {
			System.out
					.println("Serious problem in engineGetOutputSizeFinal()");
			return null;
		}
	}

	/**
	 * See the spec of engineDoFinal(byte[], int, int, byte[], int) in class
	 * javax.crypto.CipherSpi.
	 */
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws IllegalBlockSizeException,
			BadPaddingException, ShortBufferException {
		// Any ArrayIndexOutOfBoundsException raised inside, whether from an input or an output
		// bound, is turned into a ShortBufferException after reset().
		try {
			// when decrypting, this cipher only accepts inputs that are
			// mul. of block size, otherwise there is nothing much we can do.
			if (!_encrypting
					&& (((_residueLength + inputLen) & (BLOCK_SIZE - 1)) != 0)) {
				// The length tests use a bit mask, which works only while BLOCK_SIZE is a power of
				// two; with 8, a total of 20 bytes gives 20 & 7 = 4 and is rejected.
				throw new IllegalBlockSizeException("Decryption input not mul. of "
						+ BLOCK_SIZE);
			}
			if (_PadMode.toInt() == PadMode.NOPAD.toInt()) {
				// for NOPAD, input len must be mul. of block size
				if (((_residueLength + inputLen) & (BLOCK_SIZE - 1)) != 0) {
					throw new IllegalBlockSizeException(
							"NOPAD input not mul. of " + BLOCK_SIZE);
				}
			} else if (!_encrypting) {
				// if length of all input ever received is 0
				if ((_residueLength + inputLen + _dataProcessed) == 0) {
					// A total of zero bytes, counting earlier update calls through _dataProcessed,
					// is refused in padded decryption, since there is no block whose padding could
					// be checked.
					throw new IllegalBlockSizeException(
							"Empty input not allowed for NOPAD");
				}
			}
			int returnValue = 0;
			// Bytes left over from engineUpdate are completed into one block before the rest of
			// the input is touched, so output stays in input order.
			if (_residueLength != 0) { // take care of the
				// "residue data"
				if (_residueLength + inputLen < BLOCK_SIZE) { // not enough for
					// one block
					// save entire input to residue buffer
					if (input != null) {
						// With a null input the copy is skipped, but _residueLength still grows by
						// inputLen.
						System.arraycopy(input, inputOffset, _residueBuffer,
								_residueLength, inputLen); // padding may need
						// this input
					}
					_residueLength += inputLen;

					inputLen = 0;

					inputOffset += inputLen;
					_dataProcessed += inputLen;
				} else {
					// _residueLength + inputLen >= BLOCK_SIZE
					// enough for one block
					int fillLen = BLOCK_SIZE - _residueLength;
					// fillLen is what the residue still lacks; with 3 residue bytes and BLOCK_SIZE
					// 8 it takes 5 input bytes.
					if (input != null) {
						System.arraycopy(input, inputOffset, _residueBuffer,
								_residueLength, fillLen);
					}
					// encrypt / decrypt the residue block
					if (_encrypting) {
						encrypt(_residueBuffer, 0, output, outputOffset);
					} else {
						decrypt(_residueBuffer, 0, output, outputOffset);
					}
					outputOffset += BLOCK_SIZE;
					_dataProcessed += fillLen;
					inputOffset += fillLen;
					inputLen -= fillLen;
					returnValue += BLOCK_SIZE;
					_residueLength = 0;

					// When decryption input ends exactly with the residue block, that block is the
					// last one, so its padding is stripped from the output just written.
					if ((inputLen == 0) && (!_encrypting)) {
						try {
							System.arraycopy(output, outputOffset - BLOCK_SIZE, __padding_block, 0, BLOCK_SIZE);
							int unpaddedLen = Pad.unpad(__padding_block, BLOCK_SIZE, _PadMode);
							// If unpad returns 5 of 8 bytes, returnValue drops by 3 and the
							// padding bytes stay in output beyond the returned count.
							returnValue += unpaddedLen - BLOCK_SIZE;
							reset(); // sub-class specific reset
							return returnValue; // all data decrypted &
							// removed of padding
						} catch (EBadPadding ebp) { // padding error !!
							reset(); // sub-class specific reset
							throw new BadPaddingException(ebp.getMessage());
						}
					}
				}
			}

			// residue block encryption / decryption finished
			// ----------------------------------------------

			while (inputLen > BLOCK_SIZE + _holdBack) { 
				// all full blocks followed by non empty block
				// for encryption OR a block followed by non empty data in case of decryption
				if (_encrypting) {
					// The loop runs while more than one block plus _holdBack remains, so a final
					// piece is always left for the step below; encrypting 20 bytes with no residue
					// processes two blocks and leaves 4, decrypting 24 leaves the last 8.
					encrypt(input, inputOffset, output, outputOffset);
				} else {
					decrypt(input, inputOffset, output, outputOffset);
				}
				outputOffset += BLOCK_SIZE;
				_dataProcessed += BLOCK_SIZE;
				inputOffset += BLOCK_SIZE;
				inputLen -= BLOCK_SIZE;
				returnValue += BLOCK_SIZE;
			}
            
			// up to 1 full block remaining to be encrypted / decrypted

			System.arraycopy(__zero_block, 0, __padding_block, 0, BLOCK_SIZE);

			// __padding_block has just been overwritten from __zero_block, so bytes past the data
			// copied below start as zero before padding.
			if (_encrypting) {
				// A last full block is encrypted as is and inputLen drops to 0, so Pad.pad then
				// works on an empty block.
				if (inputLen == BLOCK_SIZE) {
					encrypt(input, inputOffset, output, outputOffset);
					outputOffset += BLOCK_SIZE;
					_dataProcessed += BLOCK_SIZE;
					inputOffset += BLOCK_SIZE;
					inputLen -= BLOCK_SIZE;
					returnValue += BLOCK_SIZE;
				} else if (inputLen > 0) {// a partial block (1 to BLOCK_SIZE - 1)
					System.arraycopy(input, inputOffset, __padding_block, 0,
							inputLen);
				} else {
					// Input was empty or all of it went into the residue, so the residue bytes
					// form the partial last block and their count becomes the length to pad.
					if (_residueLength != 0) {
						System.arraycopy(_residueBuffer, 0, __padding_block, 0,
								_residueLength);
						inputLen = _residueLength;
					}
				}
				int padded = Pad.pad(__padding_block, inputLen, BLOCK_SIZE, _PadMode);
				// Only a result of 1 makes the padding block get encrypted and counted; any other
				// result writes no further block.
				if (padded == 1) { // the padding block was full
					encrypt(__padding_block, 0, output, outputOffset);
					returnValue += BLOCK_SIZE;
				}
			} else if (inputLen > 0) {
				// Decryption gets here with exactly one block, as the total is a multiple of
				// BLOCK_SIZE; it is decrypted into scratch so only the unpadded bytes reach
				// output.
				decrypt(input, inputOffset, __padding_block, 0);
				try {
					int unpaddedLen = Pad.unpad(__padding_block, BLOCK_SIZE, _PadMode);
					System.arraycopy(__padding_block, 0, output, outputOffset,
							unpaddedLen);
					returnValue += unpaddedLen;
				} catch (EBadPadding ebp) {
					// reset() runs before the padding error is rethrown, so failure ends in the
					// same reset as success.
					reset(); // sub-class specific reset
					throw new BadPaddingException(ebp.getMessage());
				}
			}
			reset(); // sub-class specific reset
			return returnValue;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			reset();
			throw new ShortBufferException("The buffer was to small.");
		}
	}

	/**
	 * See the spec of engineSetMode(String) in class javax.crypto.CipherSpi.
	 */
	protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
		// Mode names are compared ignoring case; anything other than ECB is refused.
		if (!mode.toUpperCase().equals("ECB")) {
			throw new NoSuchAlgorithmException(
					"This class only supports ECB mode.");
		}
	}

	/**
	 * See the spec of engineUpdate(byte[], int, int) in class
	 * javax.crypto.CipherSpi.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		try {
			// The array is sized by engineGetOutputSizeUpdate and trimmed to the count actually
			// written.
			byte[] temp = new byte[engineGetOutputSizeUpdate(inputLen)];
			int tempsize = engineUpdate(input, inputOffset, inputLen, temp, 0);
			if (tempsize != temp.length) {
				byte[] temp2 = new byte[tempsize];
				System.arraycopy(temp, 0, temp2, 0, tempsize);
				temp = temp2;
			}

			// An update that produces no block returns null rather than an empty array, as
			// Cipher.update does when input is too short for a block.
			if (temp.length == 0) {
				return null;
			} else {
				return temp;
			}
		} catch (ShortBufferException sbe) {
			System.out
					.println("Something very wrong in engineGetOutputSizeUpdate()");
			// A ShortBufferException here means the size from engineGetOutputSizeUpdate was too
			// small, so it is rethrown unchecked as a ProviderException.
			throw new ProviderException(sbe);
		}

	}

	/**
	 * See the spec of engineUpdate(byte[], int, int, byte[], int) in class
	 * javax.crypto.CipherSpi.
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
			byte[] output, int outputOffset) throws ShortBufferException {
		try {
			int returnValue = 0;
			// The test includes _holdBack: while decrypting, a residue that exactly reaches one
			// block is still kept, because it may be the padded last block that engineDoFinal must
			// unpad.
			if (_residueLength != 0) { // take care of the
				// "residue data"
				if (_residueLength + inputLen < BLOCK_SIZE
						+ _holdBack) { // not enough for one
					// block
					// save entire input to residue buffer and return
					System.arraycopy(input, inputOffset, _residueBuffer,
							_residueLength, inputLen); // padding may need this
					// input

					_residueLength += inputLen;

					inputLen = 0;

					inputOffset += inputLen;
					_dataProcessed += inputLen;
					return returnValue;

				} else { // enough for one block
					int fillLen = BLOCK_SIZE - _residueLength;

					// Only fillLen bytes complete the block; the rest of the input goes through
					// the loop below.
					System.arraycopy(input, inputOffset, _residueBuffer,
							_residueLength, fillLen);

					if (_encrypting) {
						encrypt(_residueBuffer, 0, output, outputOffset);
					} else {
						decrypt(_residueBuffer, 0, output, outputOffset);
					}
					outputOffset += BLOCK_SIZE;
					_dataProcessed += fillLen;

					inputOffset += fillLen;
					inputLen -= fillLen;

					returnValue += BLOCK_SIZE;
				}
			}

			// With _holdBack 0 this runs while a whole block remains, leaving 0 to 7 bytes for
			// BLOCK_SIZE 8; with _holdBack 1 it leaves 1 to 8, so decrypting 16 bytes outputs 8
			// and buffers the last 8.
			while (inputLen >= BLOCK_SIZE + _holdBack) {
				// all full blocks followed by non empty block
				if (_encrypting) {
					encrypt(input, inputOffset, output, outputOffset);
				} else {
					decrypt(input, inputOffset, output, outputOffset);
				}
				outputOffset += BLOCK_SIZE;
				_dataProcessed += BLOCK_SIZE;
				inputOffset += BLOCK_SIZE;
				inputLen -= BLOCK_SIZE;
				returnValue += BLOCK_SIZE;
			}
			// up to 1 full block remaining, kept as residue
			if (inputLen != 0) {
				// Leftovers go to the front of _residueBuffer; any earlier residue was either
				// consumed above or empty, and _dataProcessed counts buffered bytes as received.
				System.arraycopy(input, inputOffset, _residueBuffer, 0,
						inputLen);

				_residueLength = inputLen;
				_dataProcessed += inputLen;
			} else {
				_residueLength = 0;
			}
			return returnValue;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			// As in engineDoFinal, any array bound failure is reported as a short output buffer
			// after reset().
			reset();
			throw new ShortBufferException("The buffer was to small.");
		}
	}

	/**
	 * Encrypt a block of size BLOCK_SIZE
	 */
	protected abstract void encrypt(byte[] input, int inputOffset, byte[] output,
			int outputOffset);

	/**
	 * Decrypt a block of size BLOCK_SIZE
	 */
	protected abstract void decrypt(byte[] input, int inputOffset, byte[] output,
			int outputOffset);

	/**
	 * Scratch block holding the last plaintext block to be padded or the last decrypted block to
	 * be unpadded.
	 */
	protected byte[] __padding_block;
	/**
	 * Never written in this class; it is copied over __padding_block before the final step so no
	 * bytes from an earlier operation remain there.
	 */
	protected byte[] __zero_block;
}
