/*
 * Supplies Triple DES with 8-byte blocks to ConvState, building three DES key schedules with
 * DesKernel and passing all three to its three-key encrypt and decrypt calls. Both key setup
 * methods build the same schedules, so the direction depends only on whether ConvState calls
 * encrypt or decrypt.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.des.DesKernel;

/**
 * This class provides the Triple-DES specific implementation methods.
 * 
 */
class ConvState3Des extends ConvState {
	static byte[] zero16 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * key3 is the same array as key1 when a 16-byte key is given.
	 */
	private int[] key1, key2, key3;

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#blocksize()
	 */
	int blocksize() {
		return 8;
	}

	protected ConvState3Des(ConvType convtype, ConvMode mode) {
		super(convtype, mode);
	}

	/**
	 * Builds the three DES key schedules; a 16-byte key reuses the first key
	 * as the third.
	 */
	protected void makekeys(byte[] k) throws ConvException {
		// Accepts 16 or 24 bytes; the key splits into 8-byte parts at offsets 0, 8 and, for 24
		// bytes, 16.
		if (k.length != 16 && k.length != 24)
			throw new ConvException("Invalid key triple DES");
		// One 8-byte array is reused for each part before it is passed to des_make_keys.
		byte[] tmp = new byte[8];

		System.arraycopy(k, 0, tmp, 0, 8);
		key1 = DesKernel.des_make_keys(tmp);
		System.arraycopy(k, 8, tmp, 0, 8);
		key2 = DesKernel.des_make_keys(tmp);

		if (k.length == 24) {
			System.arraycopy(k, 16, tmp, 0, 8);
			key3 = DesKernel.des_make_keys(tmp);
		} else {
			key3 = key1;
		}
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#encrypt(byte[], int, byte[], int)
	 */
	protected void encrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		DesKernel.des3_encrypt(key1, key2, key3, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#decrypt(byte[], int, byte[], int)
	 */
	protected void decrypt(byte[] input, int ioffset, byte[] output, int ooffset) {
		DesKernel.des3_decrypt(key1, key2, key3, input, ioffset, output, ooffset);
	}

	/* (non-Javadoc)
	 * @see com.evvitec.crypto.conv.ConvState#makekeys_zero()
	 */
	protected void makekeys_zero() throws ConvException {
		// When key3 shares key1's array, that array is cleared twice, which has no further effect.
		for (int i = 0; i < key1.length; i++)
			key1[i] = 0;
		for (int i = 0; i < key2.length; i++)
			key2[i] = 0;
		for (int i = 0; i < key3.length; i++)
			key3[i] = 0;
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
}
