/*
 * MDC4 compression on top of the MDC2 state. Each 8-byte message block updates the 16-byte state
 * with two DES-based steps, and the second step is keyed by the first step's result. Padding
 * differs from the parent only for short messages under MDCFF16.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.des.DesKernel;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Class containing the state vector of the MDC4 hash algorithm. Parameters,
 * initial state and paddings are those of MDC2.
 *
 * @see HashType
 * @see HashState
 */
class StateMDC4 extends StateMDC2 {

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateMDC4()
	{
		hashtype = HashType.MDC4;
	}

	/**
	 * One MDC2 step of the block under both halves, then a second MDC2 step
	 * that encrypts the old halves crosswise under the results.
	 */
	@Override
	protected void hash(byte[] mes, int offset)
	{
		// The two halves are split into their own arrays, because each serves as a key now and as
		// an input in the second step.
		byte[] H0 = java.util.Arrays.copyOfRange(state, 0, 8);
		byte[] H1 = java.util.Arrays.copyOfRange(state, 8, 16);

		// Both lines encrypt the same message block, under H0 and under H1.
		byte[] T = step(H0, H1, mes, offset, mes, offset);

		// Second step: the old H1 is encrypted under T0 and the old H0 under T1
		state = step(java.util.Arrays.copyOfRange(T, 0, 8), java.util.Arrays.copyOfRange(T, 8, 16), H1, 0, H0, 0);
	}

	/**
	 * Encrypts in0 under key k0 and in1 under key k1 (first key bytes forced to 10 and 01 in
	 * bits 0x60), XORs each with its input and swaps the right halves.
	 */
	private static byte[] step(byte[] k0, byte[] k1, byte[] in0, int off0, byte[] in1, int off1)
	{
		byte[] res = new byte[16];
		// The keys are copies, since the old halves are encrypted unchanged in the second step
		k0 = k0.clone();
		k1 = k1.clone();
		// Masking with 0x9F clears bits 0x60, and the OR sets one of them; a first byte 0xFF
		// becomes 0xDF for k0 and 0xBF for k1, so the two keys never coincide.
		k0[0] = (byte) ((k0[0] & 0x9F) | 0x40);
		k1[0] = (byte) ((k1[0] & 0x9F) | 0x20);

		DesKernel.des_encrypt(DesKernel.des_make_keys(k0), in0, off0, res, 0);
		DesKernel.des_encrypt(DesKernel.des_make_keys(k1), in1, off1, res, 8);
		// Feed-forward: each ciphertext is XORed with its own plaintext.
		for (int j = 0; j < 8; j++)
		{
			res[j] ^= in0[j + off0];
			res[j + 8] ^= in1[j + off1];
		}
		// Exchange the right halves (bytes 4 to 7) of the two blocks
		for (int j = 4; j < 8; j++)
		{
			byte b = res[j];
			res[j] = res[j + 8];
			res[j + 8] = b;
		}
		return res;
	}

	/**
	 * The MDC2 paddings, except that with MDCFF16 a message shorter than one
	 * block is padded to two blocks, as minimal.MDC4 does.
	 */
	@Override
	protected int pad(HashPadMode pmode)
				throws HashException
	{
		if (pmode.toInt() == HashPadMode.MDCFF16.toInt() && counter == 0)
		{
			// When counter is 0, bytes from buffer_size to 14 become 0xFF and byte 15 holds the
			// pad length; 5 buffered bytes give ten 0xFF bytes and a final 11, filling two 8-byte
			// blocks.
			for (int i = buffer_size; i < 15; i++)
				buffer[i] = (byte) 0xff;
			buffer[15] = (byte) (16 - buffer_size);
			buffer_size = 16;
			return 1;
		}
		return super.pad(pmode);
	}

}
