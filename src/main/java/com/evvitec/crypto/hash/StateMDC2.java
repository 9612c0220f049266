package com.evvitec.crypto.hash;

import com.evvitec.crypto.des.DesKernel;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Class containing the state vector of the MDC2 hash algorithm.
 *
 * @see HashType
 * @see HashState
 */
class StateMDC2 extends HashState {

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateMDC2()
	{
		// Initialize the parameters
		block_size = 8;
		buffer = new byte[2 * block_size];
		state = new byte[16];
		// The initial state (X0)
		for (int i = 0; i < 8; i++)
		{
			state[i] = (byte) 0x52;
			state[i + 8] = (byte) 0x25;
		}
		// Size and type of the current hash algorithm
		hash_size = 16;
		hashtype = HashType.MDC2;
	}

	@Override
	protected void hash(byte[] mes, int offset)
	{
		// Use the two halves of the state vector as DES keys
		// and encrypt the message block with each of them
		byte[] H0 = new byte[8];
		// These are copies, so the state is replaced only once both halves are finished.
		byte[] H1 = new byte[8];

		System.arraycopy(state,0,H0,0,8);
		System.arraycopy(state,8,H1,0,8);

		// Set bits 0x60 of the first key bytes to binary 10 and 01
		H0[0] = (byte) ((H0[0] & 0x9F) | 0x40);
		// Forcing bits 0x60 to 10 in one key and 01 in the other keeps the two DES keys distinct,
		// even when both state halves are equal.
		H1[0] = (byte) ((H1[0] & 0x9F) | 0x20);

		int[] keys = DesKernel.des_make_keys(H0);
		H0 = DesKernel.des_encrypt(keys,mes, offset);
		// XOR with the message block
		for (int j = 0; j < 8; j++) H0[j] ^= mes[j + offset];

		keys = DesKernel.des_make_keys(H1);
		H1 = DesKernel.des_encrypt(keys,mes, offset);
		for (int j = 0; j < 8; j++) H1[j] ^= mes[j + offset];

		// Exchange the right halves (bytes 4 to 7) of the two blocks
		for (int j = 4; j < 8; j++)
		{
		  // These three XORs swap H0[j] and H1[j] in place. For example, 0x0F and 0xF0 become 0xF0
		  // and 0x0F. Reordering the three lines breaks the swap.
		  H0[j] ^= H1[j];
		  H1[j] ^= H0[j];
		  H0[j] ^= H1[j];
		}
		// Construct the next state vector
		System.arraycopy(H0,0,state,0,8);
		System.arraycopy(H1,0,state,8,8);
	}

	/**
	 * See the MDCPad, MDCPadFF16, MDCPadMethod1, and MDCPadMethod2
	 * methods in the HashPad class.
	 *
	 * @param pmode designates whether padding is used
	 *
	 * @return 1 if padding was applied, 0 for no padding
	 *
	 * @throws HashException when the padding mode is not supported
	 */
	@Override
	protected int pad(HashPadMode pmode)
				throws HashException
	{
		int res = 0;

		// NOPAD leaves the data unpadded and returns 0. Only the four MDC modes pad, and any other
		// mode throws.
		if (pmode.toInt() != HashPadMode.NOPAD.toInt())
		{
			if (pmode.toInt() == HashPadMode.MDC.toInt())
				HashPad.MDCPad(this);
			else if (pmode.toInt() == HashPadMode.MDCFF16.toInt())
				HashPad.MDCPadFF16(this);
			else if (pmode.toInt() == HashPadMode.MDCmethod1.toInt())
				HashPad.MDCPadMethod1(this);
			else if (pmode.toInt() == HashPadMode.MDCmethod2.toInt())
				HashPad.MDCPadMethod2(this);
			else throw new HashException("MDC");
			res = 1;
		}

		return res;
	}

}
