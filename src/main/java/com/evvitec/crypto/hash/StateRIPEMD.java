/*
 * RIPE-MD compression built on StateRIPEMD128, which supplies the sizes, initial state and
 * padding; only the per-block function and the type differ. Each 64-byte block is read as 16
 * little-endian words. The words drive two lines of 48 steps that share the word order, rotations
 * and boolean functions, so only the K and KK constants set the lines apart.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Implementation of the original RIPE-MD hash. The hash size is 128 bits.
 *
 * <p> Two parallel MD4-like lines of three rounds of 16 steps each, with the
 * same word order and rotations; only the round constants differ. Sizes,
 * initial state and padding are those of RIPEMD-128.
 *
 * @see HashType
 * @see HashState
 */
class StateRIPEMD extends StateRIPEMD128 {
	/** Message word used by each step */
	private static int[] R = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 14, 2, 11, 8,
		3, 10, 2, 4, 9, 15, 8, 1, 14, 7, 0, 6, 11, 13, 5, 12};
	/** Left rotation of each step */
	private static int[] S = {
		11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
		7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 7, 11, 13, 12,
		11, 13, 14, 7, 14, 9, 13, 15, 6, 8, 13, 6, 12, 5, 7, 5};
	/** Round constants of the left line */
	private static int[] K = {0x00000000, 0x5A827999, 0x6ED9EBA1};
	/** Round constants of the right line */
	private static int[] KK = {0x50A28BE6, 0x00000000, 0x5C4DD124};

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateRIPEMD() {
		// The implicit StateRIPEMD128 constructor has already set the block size, buffer, state
		// and hash size, so only the type is replaced.
		hashtype = HashType.RIPEMD;
	}

	/** The MD4 functions: selection, majority, parity */
	private static int f(int round, int x, int y, int z) {
		switch (round) {
			case 0: return (x & y) | (~x & z);
			case 1: return (x & y) | (x & z) | (y & z);
			default: return x ^ y ^ z;
		}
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
		// j / 16 picks the round: steps 0 to 15 use selection with K[0] and KK[0], steps 16 to 31
		// use majority, and steps 32 to 47 use parity.
		for (int j = 0; j < 48; j++) {
			t = a + f(j / 16, b, c, d) + w[R[j]] + K[j / 16];
			// With four registers, each step shifts a, d, c, b and puts the rotated sum into b.
			a = d; d = c; c = b;
			b = (t << S[j]) | (t >>> (32 - S[j]));

			t = aa + f(j / 16, bb, cc, dd) + w[R[j]] + KK[j / 16];
			aa = dd; dd = cc; cc = bb;
			bb = (t << S[j]) | (t >>> (32 - S[j]));
		}
		// Each new word adds one old state word and one register from each line, offset by one
		// position; for example, word 0 is H[1] + c + dd.
		Convert.lendian_int2byte(state, 0, H[1] + c + dd);
		Convert.lendian_int2byte(state, 4, H[2] + d + aa);
		Convert.lendian_int2byte(state, 8, H[3] + a + bb);
		Convert.lendian_int2byte(state, 12, H[0] + b + cc);
	}
}
