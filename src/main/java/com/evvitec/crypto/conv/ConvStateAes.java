/*
 * Supplies AES with 16-byte blocks to ConvState, choosing the 128, 192 or 256 bit AesKernel
 * routines from convtype on every call. Unlike the DES classes, it builds a distinct decryption
 * schedule, which conv_start_mode requests only for ECB and CBC decryption. Whichever schedule was
 * built is stored in key, used by every block call and cleared in place by makekeys_zero.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.aes.AesKernel;

/**
 * This class provides the AES specific implementation methods.
 * 
 */
class ConvStateAes extends ConvState {
	private int[][] key;

	protected ConvStateAes(ConvType convtype, ConvMode mode) {
		super(convtype, mode);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_encrypt(byte[])
	 */
	protected void makekeys_encrypt(byte[] key) throws ConvException {
		// Compared by reference, which works because ConvType has only its fixed constants;
		// conv_start_mode creates this class only for the three AES types, so one branch always
		// runs.
		if (convtype == ConvType.AES)
			this.key = AesKernel.makekeys_encrypt_128(key);
		else if (convtype == ConvType.AES192)
			this.key = AesKernel.makekeys_encrypt_192(key);
		else if (convtype == ConvType.AES256)
			this.key = AesKernel.makekeys_encrypt_256(key);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_decrypt(byte[])
	 */
	protected void makekeys_decrypt(byte[] key) throws ConvException {
		if (convtype == ConvType.AES)
			this.key = AesKernel.makekeys_decrypt_128(key);
		else if (convtype == ConvType.AES192)
			this.key = AesKernel.makekeys_decrypt_192(key);
		else if (convtype == ConvType.AES256)
			this.key = AesKernel.makekeys_decrypt_256(key);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#encrypt(byte[], int, byte[], int)
	 */
	protected void encrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		if (convtype == ConvType.AES)
			AesKernel.encrypt_128(key, input, ioffset, output, ooffset);
		else if (convtype == ConvType.AES192)
			AesKernel.encrypt_192(key, input, ioffset, output, ooffset);
		else if (convtype == ConvType.AES256)
			AesKernel.encrypt_256(key, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#decrypt(byte[], int, byte[], int)
	 */
	protected void decrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		if (convtype == ConvType.AES)
			AesKernel.decrypt_128(key, input, ioffset, output, ooffset);
		else if (convtype == ConvType.AES192)
			AesKernel.decrypt_192(key, input, ioffset, output, ooffset);
		else if (convtype == ConvType.AES256)
			AesKernel.decrypt_256(key, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_zero()
	 */
	protected void makekeys_zero() throws ConvException {
		// Zeros every row of the key schedule in place.
		for (int i = 0; i < key.length; i++)
			for (int j = 0; j < key[i].length; j++)
				key[i][j] = 0;
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#blocksize()
	 */
	int blocksize() {
		// AES uses 16-byte blocks for all three key sizes.
		return 16;
	}
}
