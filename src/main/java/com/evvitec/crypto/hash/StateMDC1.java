package com.evvitec.crypto.hash;

import com.evvitec.crypto.des.DesKernel;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Class containing the state vector of the MDC1 hash algorithm.
 *
 * @see HashType
 * @see HashState
 */
class StateMDC1 extends HashState {

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateMDC1() {
		// Initialize the parameters
		block_size = 8;
		buffer = new byte[2*block_size];
		state = new byte[8];
		// The initial state (X0)
		for (int i = 0; i < 8; i++)
			state[i] = (byte) 0x52;
		// Sizes and type of the current hash algorithm
		hash_size = 8;
		hashtype = HashType.MDC1;
	}


	/**
	 * Processes one 8-byte block from offset. The current state is the DES key, and the ciphertext
	 * XORed with the block becomes the next state. The key bits are forced again for every block,
	 * because the previous output can have any value.
	 */
	@Override
	protected void hash(byte[] mes, int offset)
	{
		// Set bits 0x60 of the first key byte to binary 10
		state[0] = (byte) ((state[0] & 0x9F) | 0x40);

		// Make the round keys
		int[] key = DesKernel.des_make_keys(state);
		// Encrypt the message block under the current state vector
		System.arraycopy(DesKernel.des_encrypt(key,mes,offset),0,state,0,8);
		// XOR with the message block
		for (int j = 0; j < 8; j++)
		state[j] ^= mes[ j + offset ];
	}

	/**
	 * See the MDCPad and MDCPadFF16 methods in the HashPad class.
	 *
	 * @param pmode designates whether padding is used
	 *
	 * @return 1 if padding was applied, 0 for no padding
	 *
	 * @throws HashException when the padding mode is not supported
	 */
	@Override
	protected int pad(HashPadMode pmode) throws HashException
	{
	  int res = 0;

	  // NOPAD leaves the data unpadded and returns 0. Any mode other than MDC or MDCFF16 throws.
	  if (pmode.toInt() != HashPadMode.NOPAD.toInt())
	  {
		if (pmode.toInt() == HashPadMode.MDC.toInt())
		  HashPad.MDCPad(this);
		else if (pmode.toInt() == HashPadMode.MDCFF16.toInt())
		  HashPad.MDCPadFF16(this);
		else
		  throw new HashException("MDC");
		res = 1;
	  }
	  return res;
	}

}
