package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Implementation of the MD4 hash. The hash size is 128 bits.
 *
 * <p> The compression function processes each 64-byte block, read as
 * 16 little-endian four-byte words, in three rounds of 16 steps each.
 *
 * @see HashType
 * @see HashState
 */
class StateMD4 extends HashState {
	/** The state vector constant */
	private static int h1 = 0x67452301;
	/** The state vector constant */
	private static int h2 = 0xEFCDAB89;
	/** The state vector constant */
	private static int h3 = 0x98BADCFE;
	/** The state vector constant */
	private static int h4 = 0x10325476;

	/** The state vector variable */
	private int H1;
	/** The state vector variable */
	private int H2;
	/** The state vector variable */
	private int H3;
	/** The state vector variable */
	private int H4;

	/**
	 * Protected constructor only used by the HashState factory.
	 */
	protected StateMD4() {
		// Initialize the parameters
		block_size = 64;
		buffer = new byte[2 * block_size];
		// The 16-byte state holds four 32-bit words, stored little-endian at offsets 0, 4, 8 and
		// 12.
		state = new byte[16];
		// The four words of the initial state vector
		Convert.lendian_int2byte(state, 0, h1);
		Convert.lendian_int2byte(state, 4, h2);
		Convert.lendian_int2byte(state, 8, h3);
		Convert.lendian_int2byte(state, 12, h4);
		// sizes and type of the current hash algorithm
		hash_size = 16;
		hashtype = HashType.MD4;
	}

	/**
	 * Processes one 64-byte block in three rounds and adds the result
	 * to the state vector modulo 2^32.
	 *
	 * @param mes the message
	 * @param offset the offset of the block in the message
	 */
	@Override
	protected void hash(byte[] mes, int offset) {
		// All 16 words are unpacked before any step runs, because rounds 2 and 3 read them out of
		// order.
		int[] w = new int[16];

		// H1..H4 keep the state as it was at the start of the block for the final addition, so
		// they must not change during the rounds.
		H1 = Convert.lendian_byte2int(state,0);
		H2 = Convert.lendian_byte2int(state,4);
		H3 = Convert.lendian_byte2int(state,8);
		H4 = Convert.lendian_byte2int(state,12);

		// Word i starts at byte offset + 4*i, since the +16 and -16 cancel. For example, i = 3 and
		// offset = 64 reads bytes 76..79. The 64 bytes from offset must exist in mes.
		for (int i = 0; i < 16; i++)
			w[i] = Convert.lendian_byte2int(mes,(16 + i * 4) - 16 + offset );

		int a = H1, b = H2, c = H3, d = H4;

		///////////////////////////////////////////////////////////
		//                   Start of round 1                    //
		///////////////////////////////////////////////////////////

		a = (b & c | ~b & d) + w[0] + a;
		// Rotate left by 3. The unsigned shift >>> brings in zero bits, whereas >> would copy the
		// sign bit into the low bits of negative values. Sums need no masking because int addition
		// wraps modulo 2^32.
		a = (a << 3) | (a >>> 29);

		d = (a & b | ~a & c) + w[1] + d;
		d = (d << 7) | (d >>> 25);

		c = (d & a | ~d & b) + w[2] + c;
		c = (c << 11) | (c >>> 21);

		b = (c & d | ~c & a) + w[3] + b;
		b = (b << 19) | (b >>> 13);

		a = (b & c | ~b & d) + w[4] + a;
		a = (a << 3) | (a >>> 29);

		d = (a & b | ~a & c) + w[5] + d;
		d = (d << 7) | (d >>> 25);

		c = (d & a | ~d & b) + w[6] + c;
		c = (c << 11) | (c >>> 21);

		b = (c & d | ~c & a) + w[7] + b;
		b = (b << 19) | (b >>> 13);

		a = (b & c | ~b & d) + w[8] + a;
		a = (a << 3) | (a >>> 29);

		d = (a & b | ~a & c) + w[9] + d;
		d = (d << 7) | (d >>> 25);

		c = (d & a | ~d & b) + w[10] + c;
		c = (c << 11) | (c >>> 21);

		b = (c & d | ~c & a) + w[11] + b;
		b = (b << 19) | (b >>> 13);

		a = (b & c | ~b & d) + w[12] + a;
		a = (a << 3) | (a >>> 29);

		d = (a & b | ~a & c) + w[13] + d;
		d = (d << 7) | (d >>> 25);

		c = (d & a | ~d & b) + w[14] + c;
		c = (c << 11) | (c >>> 21);

		b = (c & d | ~c & a) + w[15] + b;
		b = (b << 19) | (b >>> 13);

		///////////////////////////////////////////////////////////
		//                   Start of round 2                    //
		///////////////////////////////////////////////////////////

		a = ((b & c | b & d | c & d) + w[0] + 0x5A827999) + a;
		// Round 2 takes the words column by column (0, 4, 8, 12, 1, 5, ...), uses the majority
		// function, and rotates by 3, 5, 9 and 13.
		a = (a << 3) | (a >>> 29);

		d = ((a & b | a & c | b & c) + w[4] + 0x5A827999) + d;
		d = (d << 5) | (d >>> 27);

		c = ((d & a | d & b | a & b) + w[8] + 0x5A827999) + c;
		c = (c << 9) | (c >>> 23);

		b = ((c & d | c & a | d & a) + w[12] + 0x5A827999) + b;
		b = (b << 13) | (b >>> 19);

		a = ((b & c | b & d | c & d) + w[1] + 0x5A827999) + a;
		a = (a << 3) | (a >>> 29);

		d = ((a & b | a & c | b & c) + w[5] + 0x5A827999) + d;
		d = (d << 5) | (d >>> 27);

		c = ((d & a | d & b | a & b) + w[9] + 0x5A827999) + c;
		c = (c << 9) | (c >>> 23);

		b = ((c & d | c & a | d & a) + w[13] + 0x5A827999) + b;
		b = (b << 13) | (b >>> 19);

		a = ((b & c | b & d | c & d) + w[2] + 0x5A827999) + a;
		a = (a << 3) | (a >>> 29);

		d = ((a & b | a & c | b & c) + w[6] + 0x5A827999) + d;
		d = (d << 5) | (d >>> 27);

		c = ((d & a | d & b | a & b) + w[10] + 0x5A827999) + c;
		c = (c << 9) | (c >>> 23);

		b = ((c & d | c & a | d & a) + w[14] + 0x5A827999) + b;
		b = (b << 13) | (b >>> 19);

		a = ((b & c | b & d | c & d) + w[3] + 0x5A827999) + a;
		a = (a << 3) | (a >>> 29);

		d = ((a & b | a & c | b & c) + w[7] + 0x5A827999) + d;
		d = (d << 5) | (d >>> 27);

		c = ((d & a | d & b | a & b) + w[11] + 0x5A827999) + c;
		c = (c << 9) | (c >>> 23);

		b = ((c & d | c & a | d & a) + w[15] + 0x5A827999) + b;
		b = (b << 13) | (b >>> 19);

		///////////////////////////////////////////////////////////
		//                   Start of round 3                    //
		///////////////////////////////////////////////////////////

		a = (b ^ c ^ d) + w[0] + 0x6ED9EBA1 + a;
		// Round 3 takes the words in the order 0, 8, 4, 12, 2, 10, ... and rotates by 3, 9, 11 and
		// 15. XOR is commutative, so the operand order inside each step does not matter.
		a = (a << 3) | (a >>> 29);

		d = (a ^ b ^ c) + w[8] + 0x6ED9EBA1 + d;
		d = (d << 9) | (d >>> 23);

		c = (a ^ b ^ d) + w[4] + 0x6ED9EBA1 + c;
		c = (c << 11) | (c >>> 21);

		b = (a ^ c ^ d) + w[12] + 0x6ED9EBA1 + b;
		b = (b << 15) | (b >>> 17);

		a = (b ^ c ^ d) + w[2] + 0x6ED9EBA1 + a;
		a = (a << 3) | (a >>> 29);

		d = (a ^ b ^ c) + w[10] + 0x6ED9EBA1 + d;
		d = (d << 9) | (d >>> 23);

		c = (a ^ b ^ d) + w[6] + 0x6ED9EBA1 + c;
		c = (c << 11) | (c >>> 21);

		b = (a ^ c ^ d) + w[14] + 0x6ED9EBA1 + b;
		b = (b << 15) | (b >>> 17);

		a = (b ^ c ^ d) + w[1] + 0x6ED9EBA1 + a;
		a = (a << 3) | (a >>> 29);

		d = (a ^ b ^ c) + w[9] + 0x6ED9EBA1 + d;
		d = (d << 9) | (d >>> 23);

		c = (a ^ b ^ d) + w[5] + 0x6ED9EBA1 + c;
		c = (c << 11) | (c >>> 21);

		b = (a ^ c ^ d) + w[13] + 0x6ED9EBA1 + b;
		b = (b << 15) | (b >>> 17);

		a = (b ^ c ^ d) + w[3] + 0x6ED9EBA1 + a;
		a = (a << 3) | (a >>> 29);

		d = (a ^ b ^ c) + w[11] + 0x6ED9EBA1 + d;
		d = (d << 9) | (d >>> 23);

		c = (a ^ b ^ d) + w[7] + 0x6ED9EBA1 + c;
		c = (c << 11) | (c >>> 21);

		b = (a ^ c ^ d) + w[15] + 0x6ED9EBA1 + b;
		b = (b << 15) | (b >>> 17);

		// Copy the round results to the hash state
		Convert.lendian_int2byte(state,0,H1 + a);
		// The state bytes are written only after all 48 steps, and each word is added to its value
		// from the start of the block, wrapping modulo 2^32.
		Convert.lendian_int2byte(state,4,H2 + b);
		Convert.lendian_int2byte(state,8,H3 + c);
		Convert.lendian_int2byte(state,12,H4 + d);
	}

	/**
	 * pmode is never read: padding is always applied, and 1 is always returned.
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		HashPad.MD5Pad(this);
		return 1;
	}

}
