/*
 * Runs a block cipher over streaming data in ECB, CBC, CFB, OFB or MAC mode, and leaves the
 * single-block cipher and key schedule to subclasses. conv_start_mode builds the subclass for a
 * ConvType, then loads the IV and the key schedule. conv_do_mode may then be called any number of
 * times, and conv_stop_mode once at the end to flush, pad or unpad the last block and zero the
 * keys. Between calls the instance carries state in iv and in buffer, which holds a partial
 * trailing block for the block-aligned modes.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;
import com.evvitec.crypto.pad.PadMode;

/**
 * This abstract class contains the block-cipher mode handling. To implement
 * support for a new crypto-algorithm, subclass this class.
 * 
 * @see ConvStateAes
 * @see ConvStateDes
 * @see ConvState3Des
 */
public abstract class ConvState {
	protected int counter;
	protected ConvType convtype;
	protected ConvMode mode;
	/**
	 * Chaining state that every conv_do_mode call rewrites: the last ciphertext block in CBC, the
	 * shift register in CFB, the keystream block in OFB and the running MAC value in MAC.
	 */
	protected byte[] iv;

	/**
	 * Holds bytes left over from the previous call in ECB, CBC and MAC modes; after conv_do_mode
	 * returns, buffer_size is always less than blocksize.
	 */
	protected byte[] buffer;
	protected int buffer_size;
	
	/**
	 * Cached result of blocksize(), set once in the constructor and read by every mode loop.
	 */
	private int blocksize;

	/**
	 * Returns the size of the blocks being handled.
	 */
	abstract int blocksize();

	/**
	 * Protected constructor. All initialization of fields etc happens here.
	 * 
	 * @param convtype
	 * @param mode
	 */
	protected ConvState(ConvType convtype, ConvMode mode) {
		this.convtype = convtype;
		this.mode = mode;
		// Calls the subclass override before the subclass constructor has run; this works because
		// every subclass returns a constant without touching its own fields.
		this.blocksize = this.blocksize();
		// Both arrays are one block long; a buffer_size of 0 marks the buffer as empty.
		this.iv = new byte[this.blocksize];
		this.buffer = new byte[this.blocksize];
		this.buffer_size = 0;
	}

	/**
	 * Creates ConvState object-instance with specific algorithm. Encryption keys
	 * and initialization vector are set.
	 * 
	 * @param convtype algorithm to be used
	 * @param mode the convmode to be used for operations
	 * @param key the key (or keys if using triple DES)
	 * @param iv the initialization vector (if relevant)
	 * @return ConvState
	 * @throws ConvException
	 */
	public static ConvState conv_start_mode(ConvType convtype, ConvMode mode,
			byte[] key, byte[] iv) throws ConvException {

		ConvState res;
		// 1. create correct convstate object
		switch (convtype.toInt()) {
		// Case values match the numbers given to the ConvType constants; all three AES sizes share
		// ConvStateAes, which picks its routines from convtype.
		case 1: // ConvType .DES3
			res = new ConvState3Des(convtype, mode);
			break;
		case 0: // ConvType .DES
			res = new ConvStateDes(convtype, mode);
			break;
		case 2: // ConvType .AES
			res = new ConvStateAes(convtype, mode);
			break;
		case 3: // ConvType .AES192
			res = new ConvStateAes(convtype, mode);
			break;
		case 4: // ConvType .AES256
			res = new ConvStateAes(convtype, mode);
			break;
		default:
			throw new ConvException("Unsupported type: " + convtype.toString());
		}

		// 2. setup initialization vector
		int modeValue = mode.toInt();
		if (modeValue == ConvMode.ECBE.toInt() || modeValue == ConvMode.ECBD.toInt()) {
			// ECB uses no initialization vector
		} else if (modeValue == ConvMode.CBCE.toInt() || modeValue == ConvMode.CBCD.toInt()
				|| modeValue == ConvMode.CFBE.toInt() || modeValue == ConvMode.CFBD.toInt()
				|| modeValue == ConvMode.OFB.toInt()) {
			// Only the first blocksize bytes are copied: a longer iv array is accepted and its
			// extra bytes ignored, and a shorter one is rejected.
			if (iv.length < res.blocksize)
				throw new ConvException("Invalid initialization vector");
			System.arraycopy(iv, 0, res.iv, 0, res.blocksize);
		} else if (modeValue == ConvMode.MAC.toInt()) {
			// MAC starts from a zero chaining value, and any iv argument is ignored.
			for (int i = 0; i < res.blocksize; i++)
				res.iv[i] = 0;
		} else {
			throw new ConvException("Unsupported mode : " + mode.toString());
		}

		// 3. do keys
		if (modeValue == ConvMode.ECBD.toInt() || modeValue == ConvMode.CBCD.toInt()) {
			res.makekeys_decrypt(key);
		} else {
			res.makekeys_encrypt(key);
		}

		return res;
	}

	/**
	 * Handles processing of data.
	 * 
	 * @param input
	 *            the data to be processed
	 * @param ioffset
	 *            offset indicating start of input-data
	 * @param length
	 *            length of data to be processed
	 * @param output
	 *            array containing the output
	 * @param ooffset
	 *            offset indicating start of output data
	 * @return the number of processed bytes
	 */
	public int conv_do_mode(byte[] input, int ioffset, int length, byte[] output, int ooffset) {
		// Returns the number of bytes written to output. Block modes emit only whole blocks and
		// keep the rest in buffer; stream modes process every byte. Example for ECB with blocksize
		// 8, 3 buffered bytes and length 10: len is 13 and residue 5, so one block is written, the
		// last 5 bytes are buffered and 8 is returned.
		int len = 0;
		int residue = 0;

		int modeValue = mode.toInt();
		if (modeValue == ConvMode.ECBE.toInt()) {
			len = buffer_size + length;
			residue = len % blocksize;
			// From here on, input is a fresh array of the buffered bytes followed by the new ones,
			// so block offsets j start at 0 rather than at ioffset.
			input = buffer_append(input, ioffset, length);
			for (int j = 0; j + blocksize <= len; j += blocksize)
				this.encrypt(input, j, output, j + ooffset);
			// Keeps the tail that did not fill a block for the next call.
			buffer_update(input, len - residue, residue);

		} else if (modeValue == ConvMode.ECBD.toInt()) {
			len = buffer_size + length;
			residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			for (int j = 0; j + blocksize <= len; j += blocksize)
				this.decrypt(input, j, output, j + ooffset);
			buffer_update(input, len - residue, residue);

		} else if (modeValue == ConvMode.CBCE.toInt()) {
			len = buffer_size + length;
			residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			// Starts as the saved iv and then holds the previous ciphertext block, which is XORed
			// into the next plaintext.
			byte b_encrypt[] = new byte[blocksize];
			System.arraycopy(this.iv, 0, b_encrypt, 0, blocksize);
			for (int j = 0; j + blocksize <= len; j += blocksize) {
				for (int i = 0; i < blocksize; i++)
					output[j + ooffset + i] = (byte) (input[j + i] ^ b_encrypt[i]);
				this.encrypt(output, j + ooffset, output, j + ooffset);
				System.arraycopy(output, j + ooffset, b_encrypt, 0, blocksize);
			}
			// Saves the last ciphertext block so that the next call, or conv_stop_mode, continues
			// the chain.
			System.arraycopy(b_encrypt, 0, this.iv, 0, blocksize);

			buffer_update(input, len - residue, residue);

		} else if (modeValue == ConvMode.CBCD.toInt()) {
			len = buffer_size + length;
			residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			byte b_decrypt[] = new byte[blocksize];
			byte tmp[] = new byte[blocksize];

			System.arraycopy(this.iv, 0, b_decrypt, 0, blocksize);
			for (int j = 0; j + blocksize <= len; j += blocksize) {
				// This copy of the ciphertext block becomes the chaining value for the following
				// block.
				System.arraycopy(input, j, tmp, 0, blocksize);
				this.decrypt(input, j, output, j + ooffset);
				for (int i = 0; i < blocksize; i++)
					output[j + ooffset + i] ^= b_decrypt[i];
				System.arraycopy(tmp, 0, b_decrypt, 0, blocksize);
			}
			System.arraycopy(b_decrypt, 0, this.iv, 0, blocksize);
			buffer_update(input, len - residue, residue);
		} else if (modeValue == ConvMode.CFBE.toInt()) {
			// This CFB feeds back one byte per block encryption: each output byte uses byte 0 of
			// the encrypted iv, then iv shifts left by one byte and takes the ciphertext byte at
			// its end. Nothing is buffered, so any length is accepted.
			byte b_encryptc[] = new byte[blocksize];
			for (int j = 0; j < length; j++) {
				this.encrypt(iv, 0, b_encryptc, 0);
				output[j + ooffset] = (byte) (input[j + ioffset] ^ b_encryptc[0]);
				for (int i = 0; i < blocksize - 1; i++)
					iv[i] = iv[i + 1];
				iv[blocksize - 1] = output[j + ooffset];
			}
			len = length;
			residue = 0;

		} else if (modeValue == ConvMode.CFBD.toInt()) {
			byte b_decryptc[] = new byte[blocksize];
			for (int j = 0; j < length; j++) {
				// Uses the forward cipher just as CFBE does; only the byte fed back differs.
				this.encrypt(iv, 0, b_decryptc, 0);
				output[j + ooffset] = (byte) (input[j + ioffset] ^ b_decryptc[0]);
				for (int i = 0; i < blocksize - 1; i++)
					iv[i] = iv[i + 1];
				// feed back the ciphertext byte
				iv[blocksize - 1] = input[j + ioffset];
			}
			len = length;
			residue = 0;

		} else if (modeValue == ConvMode.OFB.toInt()) {
			// Replaces iv with its own encryption for every byte and uses byte 0 as keystream, so
			// encryption and decryption are the same operation.
			for (int j = 0; j < length; j++) {
				this.encrypt(iv, 0, iv, 0);
				output[j + ooffset] = (byte) (iv[0] ^ input[j + ioffset]);
			}
			len = length;
			residue = 0;

		} else if (modeValue == ConvMode.MAC.toInt()) {
			// Runs CBC encryption into iv only; output is never written here, but the processed
			// byte count is still returned.
			len = buffer_size + length;
			residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			for (int j = 0; j + blocksize <= len; j += blocksize) {
				for (int i = 0; i < blocksize; i++)
					iv[i] ^= input[j + i];
				this.encrypt(iv, 0, iv, 0);
			}
			buffer_update(input, len - residue, residue);
		}

		return len - residue;
	}

	public int conv_stop_mode(PadMode pmode, byte[] output, int ooffset) throws ConvException {
		// Finishes with no further input.
		return this.conv_stop_mode(pmode, new byte[0], 0, 0, output, ooffset);
	}

	public int conv_stop_mode(PadMode pmode, byte[] input, int ioffset, int length, byte[] output, int ooffset) throws ConvException {
		// Returns the bytes written by this final call, including any whole blocks still pending;
		// tmp is two blocks long and holds the last block while it is padded or unpadded.
		int rlen = 0;
		byte[] tmp = new byte[2 * blocksize];

		int modeValue = mode.toInt();
		if (modeValue == ConvMode.ECBE.toInt()) {
			int len = buffer_size + length;
			int residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			// Clearing buffer_size after buffer_append means the nested conv_do_mode sees only the
			// combined array and, given whole blocks, leaves nothing buffered.
			buffer_size = 0;

			if (len >= blocksize) {
				this.conv_do_mode(input, 0, len - residue, output, ooffset);
				ooffset += len - residue;
				rlen += len - residue;
			}

			/* Do padding */

			if (pmode.toInt() != PadMode.NOPAD.toInt()) {

				System.arraycopy(input, len - residue, tmp, 0, residue);

				// A padded block is encrypted and counted only when Pad.pad returns 1; otherwise
				// rlen covers just the whole blocks.
				if (Pad.pad(tmp, residue, blocksize, pmode) == 1) {
					this.encrypt(tmp, 0, output, ooffset);
					rlen += blocksize;
				}
			}

		} else if (modeValue == ConvMode.ECBD.toInt()) {
			int len = buffer_size + length;
			// Decryption must end on a block boundary, counting the bytes still buffered.
			if (len % blocksize != 0) // if size not multiple of block size
				throw new ConvException("Number of bytes not a multiple of "
						+ blocksize);

			input = buffer_append(input, ioffset, length);
			buffer_size = 0;
			rlen = 0;
			if (len > 0) {
				// All blocks but the last go through the normal decrypt path; the last is
				// decrypted into tmp so the padding can be stripped before it is copied out.
				if (len > blocksize) {
					this.conv_do_mode(input, 0, len - blocksize, output, ooffset);
					ooffset += len - blocksize;
				}

				this.decrypt(input, len - blocksize, tmp, 0);

				if (pmode.toInt() != PadMode.NOPAD.toInt()) {
					try {
						rlen = Pad.unpad(tmp, blocksize, pmode);
					} catch (EBadPadding e) {
						throw new ConvException("Bad padding");
					}
				} else {
					rlen = blocksize;
				}
				System.arraycopy(tmp, 0, output, ooffset, rlen);
			} else {
				rlen = blocksize;
			}
			// Adds the whole blocks already written. Example with blocksize 8 and len 24 where
			// unpad returns 5: 16 + 5 = 21. With len 0, the blocksize set above cancels out to 0.
			rlen = len - blocksize + rlen;

		} else if (modeValue == ConvMode.CBCE.toInt()) {
			int len = buffer_size + length;
			int residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			buffer_size = 0;

			rlen = 0;
			if (len >= blocksize) {
				this.conv_do_mode(input, 0, len - residue, output, ooffset);
				ooffset += len - residue;
				rlen += len - residue;
			}

			/* Do padding */
			if (pmode.toInt() != PadMode.NOPAD.toInt()) {

				System.arraycopy(input, len - residue, tmp, 0, residue);

				if (Pad.pad(tmp, residue, blocksize, pmode) == 1) {
					// The padded final block is chained like any other CBC block, and iv keeps it
					// as the last ciphertext.
					for (int i = 0; i < blocksize; i++)
						tmp[i] ^= this.iv[i];
					this.encrypt(tmp, 0, output, ooffset);
					System.arraycopy(output, ooffset, this.iv, 0, blocksize);
					rlen += blocksize;
				}
			}

		} else if (modeValue == ConvMode.CBCD.toInt()) {
			int len = buffer_size + length;
			if (len % blocksize != 0) // if size not multiple of block size
				throw new ConvException("Number of bytes not a multiple of "
						+ blocksize);

			input = buffer_append(input, ioffset, length);
			buffer_size = 0;

			rlen = 0;
			if (len > 0) {
				// The nested call leaves iv at the ciphertext block just before the last one,
				// which is what the last block is XORed with below.
				if (len > blocksize)
					this.conv_do_mode(input, 0, len - blocksize, output, ooffset);

				// ooffset now points past all the blocks, so the last block is written at ooffset
				// - blocksize.
				ooffset += len;
				if (pmode.toInt() != PadMode.NOPAD.toInt()) {
					this.decrypt(input, len - blocksize, tmp, 0);
					for (int i = 0; i < blocksize; i++)
						tmp[i] ^= this.iv[i];

					try {
						rlen = Pad.unpad(tmp, blocksize, pmode);
					} catch (EBadPadding e) {
						throw new ConvException("Bad padding");
					}
					System.arraycopy(tmp, 0, output, ooffset - blocksize, rlen);
				} else {
					this.decrypt(input, len - blocksize, tmp, 0);
					for (int i = 0; i < blocksize; i++)
						tmp[i] ^= this.iv[i];

					System.arraycopy(tmp, 0, output, ooffset - blocksize,
							blocksize);
					rlen = blocksize;
				}
				// Same arithmetic as ECB decryption: the whole blocks before the last, plus the
				// bytes kept from the last.
				rlen = len - blocksize + rlen;
			} else {
				rlen = 0;
			}

		} else if (modeValue == ConvMode.CFBE.toInt() || modeValue == ConvMode.CFBD.toInt()
				|| modeValue == ConvMode.OFB.toInt()) {
			// CFB and OFB have nothing buffered: the final input is processed as it comes
			rlen = this.conv_do_mode(input, ioffset, length, output, ooffset);
		} else if (modeValue == ConvMode.MAC.toInt()) {
			// MAC always emits exactly one block, the final chaining value.
			int len = buffer_size + length;
			int residue = len % blocksize;
			input = buffer_append(input, ioffset, length);
			buffer_size = 0;

			if (len >= blocksize) {
				this.conv_do_mode(input, 0, len - residue, output, ooffset);
			}

			/* Do padding */

			System.arraycopy(input, len - residue, tmp, 0, residue);
			// When Pad.pad returns 1, the padded tail is folded in with one more CBC step;
			// otherwise iv already holds the MAC and is copied out.
			if (Pad.pad(tmp, residue, blocksize, pmode) == 1) {
				for (int i = 0; i < blocksize; i++)
					tmp[i] ^= iv[i];
				this.encrypt(tmp, 0, output, ooffset);
			} else {
				System.arraycopy(this.iv, 0, output, ooffset, blocksize);
			}
			rlen = blocksize;
		}

		// Reached by every mode that does not throw, so the key schedule is cleared once the last
		// output is produced.
		this.makekeys_zero();

		return rlen;
	}

	/**
	 * Appends m to the internal buffer. Used internally.
	 * 
	 * @param m
	 *            bytes to be appended to buffer
	 * @param offset
	 *            offset indicating start of m
	 * @param len
	 *            length of data
	 * 
	 * @return byte[]
	 */
	private byte[] buffer_append(byte[] m, int offset, int len) {
		// Builds a new array on each call; the caller's array is read but not changed.
		byte[] res = new byte[len + buffer_size];
		System.arraycopy(buffer, 0, res, 0, buffer_size);
		System.arraycopy(m, offset, res, buffer_size, len);
		return res;
	}

	/**
	 * Updates the internal buffer.
	 * 
	 * @param m
	 *            data used for updating buffer
	 * @param offset
	 *            offset indicating start of m
	 * @param len
	 *            length of data
	 * 
	 */
	private void buffer_update(byte[] m, int offset, int len) {
		// Overwrites the buffer from index 0; len must not exceed blocksize, which holds because
		// callers pass the residue.
		System.arraycopy(m, offset, buffer, 0, len);
		buffer_size = len;
	}

	/**
	 * Encrypts a single block.
	 * 
	 * @return byte[] containing encrypted data.
	 */
	public byte[] encrypt(byte[] input, int ioffset) {
		// Convenience wrapper that allocates one block for the result.
		byte[] res = new byte[blocksize];
		this.encrypt(input, ioffset, res, 0);
		return res;
	}

	/**
	 * Decrypts a single block.
	 * 
	 * @return byte[] containing the decrypted data.
	 */
	public byte[] decrypt(byte[] input, int ioffset) {
		// Same as encrypt(byte[], int) but runs the block decrypt.
		byte[] res = new byte[blocksize];
		this.decrypt(input, ioffset, res, 0);
		return res;
	}

	/**
	 * Sets up the key schedule for encryption.
	 * 
	 * @param encryptionKey is the key used to encrypt the plaintext
	 * @throws ConvException
	 */
	abstract void makekeys_encrypt(byte[] encryptionKey) throws ConvException;

	/**
	 * Sets up the key schedule for decryption.
	 * 
	 * @param decryptionKey
	 *            is the key used to decrypt the ciphertext.
	 * @throws ConvException
	 */
	abstract void makekeys_decrypt(byte[] decryptionKey) throws ConvException;

	/**
	 * Encrypts an array of data
	 * 
	 * @param input the data to be encrypted
	 * @param ioffset offset indicating start of plaintext
	 * @param output the array of the encrypted data
	 * @param ooffset offset indicating start of encrypted data
	 */
	abstract void encrypt(byte[] input, int ioffset, byte[] output, int ooffset);

	/**
	 * Decrypts an array of data 
	 * 
	 * @param input the data to be decrypted
	 * @param ioffset offset indicating start of ciphertext
	 * @param output the array of the decrypted data
	 * @param ooffset offset indicating start of decrypted data
	 */
	abstract void decrypt(byte[] input, int ioffset, byte[] output, int ooffset);
	
	/**
	 * Zeroes the key schedule. Called at the end of conv_stop_mode.
	 * 
	 */
	abstract void makekeys_zero() throws ConvException;
}
