/*
 * RIPEMD-128 compression over a 16-byte little-endian state. The constructor sets 64-byte blocks,
 * the four initial words and the type. hash runs each block through two 64-step lines that borrow
 * the word order, rotations and boolean functions from StateRIPEMD160 and use their own constants,
 * and pad delegates to HashPad.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Implementation of the RIPEMD-128 hash. The hash size is 128 bits.
 *
 * <p> Two parallel lines of four rounds of 16 steps each; the word order
 * and rotations are the first 64 of RIPEMD-160.
 *
 * @see HashType
 * @see HashState
 */
class StateRIPEMD128 extends HashState {
	/** Round constants of the left line */
	private static int[] K = {0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC};
	/** Round constants of the right line */
	private static int[] KK = {0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x00000000};

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateRIPEMD128() {
		block_size = 64;
		buffer = new byte[2 * block_size];
		state = new byte[16];
		Convert.lendian_int2byte(state, 0, 0x67452301);
		Convert.lendian_int2byte(state, 4, 0xEFCDAB89);
		Convert.lendian_int2byte(state, 8, 0x98BADCFE);
		Convert.lendian_int2byte(state, 12, 0x10325476);
		hash_size = 16;
		hashtype = HashType.RIPEMD128;
	}

	@Override
	protected void hash(byte[] mes, int offset) {
		int[] w = new int[16];
		int[] H = new int[4];
		for (int i = 0; i < 16; i++)
			w[i] = Convert.lendian_byte2int(mes, offset + 4 * i);
		for (int i = 0; i < 4; i++)
			H[i] = Convert.lendian_byte2int(state, 4 * i);

		int a = H[0], b = H[1], c = H[2], d = H[3];
		int aa = a, bb = b, cc = c, dd = d;
		int t;
		// j stays below 64, so only the first four rounds of the 80-entry tables are read; j = 17
		// uses word 4 with rotation 6 on the left and word 11 with rotation 13 on the right.
		for (int j = 0; j < 64; j++) {
			// The left line uses the functions of RIPEMD-160 rounds 1 to 4, the right line 4 to 1
			t = a + StateRIPEMD160.f(j / 16, b, c, d) + w[StateRIPEMD160.R[j]] + K[j / 16];
			// With four registers, each step shifts a, d, c, b and puts the rotated sum into b.
			a = d; d = c; c = b;
			b = (t << StateRIPEMD160.S[j]) | (t >>> (32 - StateRIPEMD160.S[j]));

			t = aa + StateRIPEMD160.f(3 - j / 16, bb, cc, dd) + w[StateRIPEMD160.RR[j]] + KK[j / 16];
			aa = dd; dd = cc; cc = bb;
			bb = (t << StateRIPEMD160.SS[j]) | (t >>> (32 - StateRIPEMD160.SS[j]));
		}
		// Each output word adds one old state word and one register from each line; for example,
		// word 1 is H[2] + d + aa.
		Convert.lendian_int2byte(state, 0, H[1] + c + dd);
		Convert.lendian_int2byte(state, 4, H[2] + d + aa);
		Convert.lendian_int2byte(state, 8, H[3] + a + bb);
		Convert.lendian_int2byte(state, 12, H[0] + b + cc);
	}

	/**
	 * pmode is never read: padding is always applied, and 1 is always returned.
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		HashPad.RIPEMD128Pad(this);
		return 1;
	}
}
