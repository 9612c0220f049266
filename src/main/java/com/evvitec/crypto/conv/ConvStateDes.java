/*
 * Supplies single DES with 8-byte blocks to ConvState, building one DesKernel key schedule from a
 * key of exactly 8 bytes. The same schedule serves both directions; the choice between des_encrypt
 * and des_decrypt sets the direction. makekeys_zero clears that schedule in place once
 * conv_stop_mode has produced its output.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.des.DesKernel;

/**
 * This class provides the DES specific implementation methods.
 * 
 */
class ConvStateDes extends ConvState {
	private int[] key;

	protected ConvStateDes(ConvType convtype, ConvMode mode) {
		super(convtype, mode);
	}

	/**
	 * Builds the DES key schedule from an 8-byte key.
	 */
	protected void makekeys(byte[] k) throws ConvException {
		byte[] tmp = new byte[8];
		// Any key length other than 8 is rejected, and the mode name is included in the message.
		if (k.length != 8) {
			throw new ConvException("Invalid keys for DES/" + mode.toString());
		}
		System.arraycopy(k, 0, tmp, 0, 8);
		key = DesKernel.des_make_keys(tmp);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#encrypt(byte[], int, byte[], int)
	 */
	protected void encrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		DesKernel.des_encrypt(key, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#decrypt(byte[], int, byte[], int)
	 */
	protected void decrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		DesKernel.des_decrypt(key, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_zero()
	 */
	protected void makekeys_zero() throws ConvException {
		for (int i = 0; i < key.length; i++)
			key[i] = 0;
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_encrypt(byte[])
	 */
	void makekeys_encrypt(byte[] encryptionKey) throws ConvException {
		makekeys(encryptionKey);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_decrypt(byte[])
	 */
	void makekeys_decrypt(byte[] decryptionKey) throws ConvException {
		makekeys(decryptionKey);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#blocksize()
	 */
	int blocksize() {
		return 8;
	}
}
