/*
 * RIPEMD-160 compression over a 20-byte state of five little-endian words. The constructor loads
 * h, sets 64-byte blocks and the type. hash runs each block through two 80-step lines with their
 * own word orders, rotations and constants, and pad delegates to HashPad. R, RR, S, SS and f are
 * package-visible, so StateRIPEMD128 reuses their first 64 entries and first four functions.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Implementation of the RIPEMD-160 hash. The hash size is 160 bits.
 *
 * <p> Each 64-byte block, read as 16 little-endian words, runs through two
 * parallel lines of five rounds of 16 steps each.
 *
 * @see HashType
 * @see HashState
 */
class StateRIPEMD160 extends HashState {
	/** The state vector constants (the MD4 ones and a fifth word) */
	private static int[] h = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0};

	/** Message word used by each step of the left line (the first 64 also serve RIPEMD-128) */
	static final int[] R = {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
		7, 4, 13, 1, 10, 6, 15, 3, 12, 0, 9, 5, 2, 14, 11, 8,
		3, 10, 14, 4, 9, 15, 8, 1, 2, 7, 0, 6, 13, 11, 5, 12,
		1, 9, 11, 10, 0, 8, 12, 4, 13, 3, 7, 15, 14, 5, 6, 2,
		4, 0, 5, 9, 7, 12, 2, 10, 14, 1, 3, 8, 11, 6, 15, 13};
	/** Message word used by each step of the right line */
	static final int[] RR = {
		5, 14, 7, 0, 9, 2, 11, 4, 13, 6, 15, 8, 1, 10, 3, 12,
		6, 11, 3, 7, 0, 13, 5, 10, 14, 15, 8, 12, 4, 9, 1, 2,
		15, 5, 1, 3, 7, 14, 6, 9, 11, 8, 12, 2, 10, 0, 4, 13,
		8, 6, 4, 1, 3, 11, 15, 0, 5, 12, 2, 13, 9, 7, 10, 14,
		12, 15, 10, 4, 1, 5, 8, 7, 6, 2, 13, 14, 0, 3, 9, 11};
	/** Left rotation of each step of the left line */
	static final int[] S = {
		11, 14, 15, 12, 5, 8, 7, 9, 11, 13, 14, 15, 6, 7, 9, 8,
		7, 6, 8, 13, 11, 9, 7, 15, 7, 12, 15, 9, 11, 7, 13, 12,
		11, 13, 6, 7, 14, 9, 13, 15, 14, 8, 13, 6, 5, 12, 7, 5,
		11, 12, 14, 15, 14, 15, 9, 8, 9, 14, 5, 6, 8, 6, 5, 12,
		9, 15, 5, 11, 6, 8, 13, 12, 5, 12, 13, 14, 11, 8, 5, 6};
	/** Left rotation of each step of the right line */
	static final int[] SS = {
		8, 9, 9, 11, 13, 15, 15, 5, 7, 7, 8, 11, 14, 14, 12, 6,
		9, 13, 15, 7, 12, 8, 9, 11, 7, 7, 12, 7, 6, 15, 13, 11,
		9, 7, 15, 11, 8, 6, 6, 14, 12, 13, 5, 14, 13, 13, 7, 5,
		15, 5, 8, 11, 14, 14, 6, 14, 6, 9, 12, 9, 12, 5, 15, 8,
		8, 5, 12, 9, 12, 5, 14, 6, 8, 13, 6, 5, 15, 13, 11, 11};
	/** Round constants of the left line */
	private static int[] K = {0x00000000, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xA953FD4E};
	/** Round constants of the right line */
	private static int[] KK = {0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x7A6D76E9, 0x00000000};

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateRIPEMD160() {
		block_size = 64;
		buffer = new byte[2 * block_size];
		state = new byte[20];
		// The initial words are stored little-endian, the same way hash reads them back.
		for (int i = 0; i < 5; i++)
			Convert.lendian_int2byte(state, 4 * i, h[i]);
		hash_size = 20;
		hashtype = HashType.RIPEMD160;
	}

	/**
	 * The five boolean functions; round j of the left line uses f(j),
	 * round j of the right line uses f(4 - j).
	 */
	static int f(int round, int x, int y, int z) {
		// Round 0 is parity, 1 is selection by x, 2 is (x or not y) xor z, 3 is selection by z,
		// and the default case serves round 4.
		switch (round) {
			case 0: return x ^ y ^ z;
			case 1: return (x & y) | (~x & z);
			case 2: return (x | ~y) ^ z;
			case 3: return (x & z) | (y & ~z);
			default: return x ^ (y | ~z);
		}
	}

	@Override
	protected void hash(byte[] mes, int offset) {
		int[] w = new int[16];
		int[] H = new int[5];
		for (int i = 0; i < 16; i++)
			w[i] = Convert.lendian_byte2int(mes, offset + 4 * i);
		for (int i = 0; i < 5; i++)
			H[i] = Convert.lendian_byte2int(state, 4 * i);

		int a = H[0], b = H[1], c = H[2], d = H[3], e = H[4];
		int aa = a, bb = b, cc = c, dd = d, ee = e;
		int t;
		// j / 16 picks the round from 0 to 4, and the right line runs the functions backwards, so
		// its first 16 steps use f(4). For j = 17, the left line uses w[4], f(1), K[1] and
		// rotation 6, and the right line uses w[11], f(3), KK[1] and rotation 13.
		for (int j = 0; j < 80; j++) {
			t = a + f(j / 16, b, c, d) + w[R[j]] + K[j / 16];
			// The rotated sum is then added to e before it becomes the new b.
			t = ((t << S[j]) | (t >>> (32 - S[j]))) + e;
			// c is rotated left by 10 as it moves into d, while the other registers shift
			// unchanged.
			a = e; e = d; d = (c << 10) | (c >>> 22); c = b; b = t;

			t = aa + f(4 - j / 16, bb, cc, dd) + w[RR[j]] + KK[j / 16];
			t = ((t << SS[j]) | (t >>> (32 - SS[j]))) + ee;
			aa = ee; ee = dd; dd = (cc << 10) | (cc >>> 22); cc = bb; bb = t;
		}
		// Combine both lines with the old state, the words shifted by one position
		Convert.lendian_int2byte(state, 0, H[1] + c + dd);
		Convert.lendian_int2byte(state, 4, H[2] + d + ee);
		Convert.lendian_int2byte(state, 8, H[3] + e + aa);
		Convert.lendian_int2byte(state, 12, H[4] + a + bb);
		Convert.lendian_int2byte(state, 16, H[0] + b + cc);
	}

	/**
	 * pmode is never read: padding is always applied, and 1 is always returned.
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		HashPad.RIPEMD160Pad(this);
		return 1;
	}
}
