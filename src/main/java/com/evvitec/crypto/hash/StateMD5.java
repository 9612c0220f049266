package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * <p>Implementation of the MD5 hash. The hash size is 128 bits.
 *
 * <p>The compression function processes each 64-byte block, read as
 * 16 little-endian four-byte words, in four rounds of 16 steps each.
 *
 * @see HashType
 * @see HashState
 */
class StateMD5 extends HashState {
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
	 *
	 */
	protected StateMD5(){
		// Initialize the parameters
		block_size = 64;
		buffer = new byte[2*block_size];
		// The 16-byte state holds four 32-bit words, stored little-endian at offsets 0, 4, 8 and
		// 12.
		state = new byte[16];
		// The four words of the initial state vector
		Convert.lendian_int2byte(state,0,h1);
		Convert.lendian_int2byte(state,4,h2);
		Convert.lendian_int2byte(state,8,h3);
		Convert.lendian_int2byte(state,12,h4);
		// Size and type of the current hash algorithm
		hash_size = 16;
		hashtype = HashType.MD5;
	}

	/**
	 * Processes one 64-byte block in four rounds and adds the result
	 * to the state vector modulo 2^32.
	 *
	 * @param mes the message
	 * @param offset the offset of the block in the message
	 */
	@Override
	protected void hash(byte[] mes, int offset) {
		// All 16 words are unpacked before any step runs, because rounds 2 to 4 read them out of
		// order.
		int[] w = new int[16];

		// H1..H4 keep the state as it was at the start of the block for the final addition, so
		// they must not change during the rounds.
		H1 = Convert.lendian_byte2int(state,0);
		H2 = Convert.lendian_byte2int(state,4);
		H3 = Convert.lendian_byte2int(state,8);
		H4 = Convert.lendian_byte2int(state,12);

		// Word i starts at byte offset + 4*i, since the +16 and -16 cancel. For example, i = 2 and
		// offset = 0 reads bytes 8..11.
		for (int i = 0; i < 16; i++)
			w[i] = Convert.lendian_byte2int(mes,(16 + i * 4) - 16 + offset );

		// Working copies only. The rotations use >>> so that no sign bits enter the result.
		int a = H1, b = H2, c = H3, d = H4;

		///////////////////////////////////////////////////////////
		//                   Start of round 1                    //
		///////////////////////////////////////////////////////////

		a = (b & c | ~b & d) + w[0] -  680876936 + a;
		// Each step also adds the next register after the rotation. Keep that addition outside the
		// rotation.
		a = (a << 7 | a >>> 25) + b;
		// The step constants are signed decimals so that they fit an int. Because the addition
		// wraps modulo 2^32, "- 680876936" has the same effect as adding 3614090360.
		d = (a & b | ~a & c) + w[1] -  389564586 + d;
		d = (d << 12 | d >>> 20) + a;
		c = (d & a | ~d & b) + w[2] +  606105819 + c;
		c = (c << 17 | c >>> 15) + d;
		b = (c & d | ~c & a) + w[3] - 1044525330 + b;
		b = (b << 22 | b >>> 10) + c;

		a = (b & c | ~b & d) + w[4] -  176418897 + a;
		a = (a << 7 | a >>> 25) + b;
		d = (a & b | ~a & c) + w[5] + 1200080426 + d;
		d = (d << 12 | d >>> 20) + a;
		c = (d & a | ~d & b) + w[6] - 1473231341 + c;
		c = (c << 17 | c >>> 15) + d;
		b = (c & d | ~c & a) + w[7] -   45705983 + b;
		b = (b << 22 | b >>> 10) + c;

		a = (b & c | ~b & d) + w[8] + 1770035416 + a;
		a = (a << 7 | a >>> 25) + b;
		d = (a & b | ~a & c) + w[9] - 1958414417 + d;
		d = (d << 12 | d >>> 20) + a;
		c = (d & a | ~d & b) + w[10] + -42063 + c;
		c = (c << 17 | c >>> 15) + d;
		b = (c & d | ~c & a) + w[11] - 1990404162 + b;
		b = (b << 22 | b >>> 10) + c;

		a = (b & c | ~b & d) + w[12] + 1804603682 + a;
		a = (a << 7 | a >>> 25) + b;
		d = (a & b | ~a & c) + w[13] -   40341101 + d;
		d = (d << 12 | d >>> 20) + a;
		c = (d & a | ~d & b) + w[14] - 1502002290 + c;
		c = (c << 17 | c >>> 15) + d;
		b = (c & d | ~c & a) + w[15] + 1236535329 + b;
		b = (b << 22 | b >>> 10) + c;

		///////////////////////////////////////////////////////////
		//                   Start of round 2                    //
		///////////////////////////////////////////////////////////

		a = (b & d | c & ~d) + w[1] -  165796510 + a;
		// Round 2 takes the words in steps of 5 modulo 16 (1, 6, 11, 0, ...) and rotates by 5, 9,
		// 14 and 20.
		a = (a << 5 | a >>> 27) + b;
		d = (a & c | b & ~c) + w[6] - 1069501632 + d;
		d = (d << 9 | d >>> 23) + a;
		c = (d & b | a & ~b) + w[11] + 643717713 + c;
		c = (c << 14 | c >>> 18) + d;
		b = (c & a | d & ~a) + w[0] -  373897302 + b;
		b = (b << 20 | b >>> 12) + c;

		a = (b & d | c & ~d) + w[5] -  701558691 + a;
		a = (a << 5 | a >>> 27) + b;
		d = (a & c | b & ~c) + w[10] +  38016083 + d;
		d = (d << 9 | d >>> 23) + a;
		c = (d & b | a & ~b) + w[15] -  660478335 + c;
		c = (c << 14 | c >>> 18) + d;
		b = (c & a | d & ~a) + w[4] -  405537848 + b;
		b = (b << 20 | b >>> 12) + c;

		a = (b & d | c & ~d) + w[9] +  568446438 + a;
		a = (a << 5 | a >>> 27) + b;
		d = (a & c | b & ~c) + w[14] - 1019803690 + d;
		d = (d << 9 | d >>> 23) + a;
		c = (d & b | a & ~b) + w[3] -  187363961 + c;
		c = (c << 14 | c >>> 18) + d;
		b = (c & a | d & ~a) + w[8] + 1163531501 + b;
		b = (b << 20 | b >>> 12) + c;

		a = (b & d | c & ~d) + w[13] - 1444681467 + a;
		a = (a << 5 | a >>> 27) + b;
		d = (a & c | b & ~c) + w[2] -   51403784 + d;
		d = (d << 9 | d >>> 23) + a;
		c = (d & b | a & ~b) + w[7] + 1735328473 + c;
		c = (c << 14 | c >>> 18) + d;
		b = (c & a | d & ~a) + w[12] - 1926607734 + b;
		b = (b << 20 | b >>> 12) + c;

		///////////////////////////////////////////////////////////
		//                   Start of round 3                    //
		///////////////////////////////////////////////////////////

		a = (b ^ c ^ d) + w[5] + -378558 + a;
		// Round 3 takes the words in steps of 3 modulo 16 (5, 8, 11, 14, ...) and rotates by 4,
		// 11, 16 and 23.
		a = (a << 4 | a >>> 28) + b;
		d = (a ^ b ^ c) + w[8] - 2022574463 + d;
		d = (d << 11 | d >>> 21) + a;
		c = (a ^ b ^ d) + w[11] + 1839030562 + c;
		// A rotation by 16 swaps the two 16-bit halves of c.
		c = (c << 16 | c >>> 16) + d;
		b = (a ^ c ^ d) + w[14] -   35309556 + b;
		b = (b << 23 | b >>> 9) + c;

		a = (b ^ c ^ d) + w[1] - 1530992060 + a;
		a = (a << 4 | a >>> 28) + b;
		d = (a ^ b ^ c) + w[4] + 1272893353 + d;
		d = (d << 11 | d >>> 21) + a;
		c = (a ^ b ^ d) + w[7] -  155497632 + c;
		c = (c << 16 | c >>> 16) + d;
		b = (a ^ c ^ d) + w[10] - 1094730640 + b;
		b = (b << 23 | b >>> 9) + c;

		a = (b ^ c ^ d) + w[13] +  681279174 + a;
		a = (a << 4 | a >>> 28) + b;
		d = (a ^ b ^ c) + w[0] -  358537222 + d;
		d = (d << 11 | d >>> 21) + a;
		c = (a ^ b ^ d) + w[3] -  722521979 + c;
		c = (c << 16 | c >>> 16) + d;
		b = (a ^ c ^ d) + w[6] +   76029189 + b;
		b = (b << 23 | b >>> 9) + c;

		a = (b ^ c ^ d) + w[9] -  640364487 + a;
		a = (a << 4 | a >>> 28) + b;
		d = (a ^ b ^ c) + w[12] -  421815835 + d;
		d = (d << 11 | d >>> 21) + a;
		c = (a ^ b ^ d) + w[15] +  530742520 + c;
		c = (c << 16 | c >>> 16) + d;
		b = (a ^ c ^ d) + w[2] -  995338651 + b;
		b = (b << 23 | b >>> 9) + c;

		///////////////////////////////////////////////////////////
		//                   Start of round 4                    //
		///////////////////////////////////////////////////////////

		a = (c ^ (b | ~d)) +  w[0] -  198630844 + a;
		// Round 4 takes the words in steps of 7 modulo 16 (0, 7, 14, 5, ...) and rotates by 6, 10,
		// 15 and 21.
		a = (a << 6 | a >>> 26) + b;
		d = (b ^ (a | ~c)) +  w[7] + 1126891415 + d;
		d = (d << 10 | d >>> 22) + a;
		c = (a ^ (d | ~b)) + w[14] - 1416354905 + c;
		c = (c << 15 | c >>> 17) + d;
		b = (d ^ (c | ~a)) +  w[5] -   57434055 + b;
		b = (b << 21 | b >>> 11) + c;

		a = (c ^ (b | ~d)) + w[12] + 1700485571 + a;
		a = (a << 6 | a >>> 26) + b;
		d = (b ^ (a | ~c)) + w[3] - 1894986606 + d;
		d = (d << 10 | d >>> 22) + a;
		c = (a ^ (d | ~b)) + w[10] +    -1051523 + c;
		c = (c << 15 | c >>> 17) + d;
		b = (d ^ (c | ~a)) +  w[1] - 2054922799 + b;
		b = (b << 21 | b >>> 11) + c;

		a = (c ^ (b | ~d)) +  w[8] + 1873313359 + a;
		a = (a << 6 | a >>> 26) + b;
		d = (b ^ (a | ~c)) + w[15] -   30611744 + d;
		d = (d << 10 | d >>> 22) + a;
		c = (a ^ (d | ~b)) +  w[6] - 1560198380 + c;
		c = (c << 15 | c >>> 17) + d;
		b = (d ^ (c | ~a)) + w[13] + 1309151649 + b;
		b = (b << 21 | b >>> 11) + c;

		a = (c ^ (b | ~d)) +  w[4] -  145523070 + a;
		a = (a << 6 | a >>> 26) + b;
		d = (b ^ (a | ~c)) + w[11] - 1120210379 + d;
		d = (d << 10 | d >>> 22) + a;
		c = (a ^ (d | ~b)) +  w[2] +  718787259 + c;
		c = (c << 15 | c >>> 17) + d;
		b = (d ^ (c | ~a)) +  w[9] -  343485551 + b;
		b = (b << 21 | b >>> 11) + c;

		// Copy the round results to the hash state
		Convert.lendian_int2byte(state,0,H1 + a);
		// The state bytes are written only after all 64 steps, and each word is added to its value
		// from the start of the block, wrapping modulo 2^32.
		Convert.lendian_int2byte(state,4,H2 + b);
		Convert.lendian_int2byte(state,8,H3 + c);
		Convert.lendian_int2byte(state,12,H4 + d);
	}

	/**
	 * See the MD4Pad method in the HashPad class.
	 *
	 * @return 1
	 */
	@Override
	protected int pad(HashPadMode pmode) {
		// pmode is never read: padding is always applied, and 1 is always returned.
		HashPad.MD4Pad(this);
		return 1;
	}

}
