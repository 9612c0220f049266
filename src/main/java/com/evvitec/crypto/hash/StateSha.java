/*
 * SHA-1 compression over a 20-byte state of five big-endian words. The constructor stores the
 * initial words. hash expands each 64-byte block into 80 schedule words and runs four rounds of 20
 * steps, each round with its own boolean function and constant, and pad delegates to HashPad. The
 * state is the only data carried from one block to the next.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

/**
 * <i>Internal. This class can't be used from outside the package.</i>
 *
 * Implementation of the SHA-1 hash. The hash size is 160 bits.
 *
 * @see HashType
 * @see HashState
 */
class StateSha extends HashState {
    private static int h0 = 0x67452301;
    private static int h1 = 0xefcdab89;
    private static int h2 = 0x98badcfe;
    private static int h3 = 0x10325476;
    private static int h4 = 0xc3d2e1f0;

    /**
     * Protected constructor only used by the HashState factory.
     */
    protected StateSha() {
        block_size = 64;
        buffer = new byte[2 * block_size];
        state = new byte[20];
        Convert.bendian_int2byte(state, 0, h0);
        Convert.bendian_int2byte(state, 4, h1);
        Convert.bendian_int2byte(state, 8, h2);
        Convert.bendian_int2byte(state, 12, h3);
        Convert.bendian_int2byte(state, 16, h4);
        hash_size = 20;
        hashtype = HashType.SHA;
    }

    @Override
    void hash(byte[] mes, int offset) {
        int[] w = new int[80];

        // Prepare the message schedule
        for(int i = 0; i < 16; i++)
            w[i] = Convert.bendian_byte2int(mes, offset + 4 * i);

        // Words 16 to 79 are the XOR of the words 3, 8, 14 and 16 back, rotated left by one bit.
        for(int i = 16; i < 80; i++) {
            w[i] = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = (w[i] << 1) | (w[i] >>> 31);
        }
        // Initialize hash value for this chunk
        int H0 = Convert.bendian_byte2int(state, 0);
        int H1 = Convert.bendian_byte2int(state, 4);
        int H2 = Convert.bendian_byte2int(state, 8);
        int H3 = Convert.bendian_byte2int(state, 12);
        int H4 = Convert.bendian_byte2int(state, 16);
        int A = H0;
        int B = H1;
        int C = H2;
        int D = H3;
        int E = H4;

        // Compression rounds
        int tmp, j;

        for(j = 0; j < 20; j++) {
            // D ^ (B & (C ^ D)) selects bit by bit: C where B is 1, D where B is 0.
            tmp = ((A << 5) | (A >>> 27)) + (D ^ (B & (C ^ D))) + E + 0x5a827999 + w[j];
            // The registers shift down one place each step, and B is rotated left by 30 on its way
            // to C.
            E = D; D = C; C = ((B << 30) | (B >>> 2)); B = A; A = tmp;
        }

        for(j = 20; j < 40; j++) {
            tmp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + 0x6ed9eba1 + w[j];
            E = D; D = C; C = ((B << 30) | (B >>> 2)); B = A; A = tmp;
        }

        for(j = 40; j < 60; j++) {
            // Majority: a bit is 1 when at least two of B, C and D have it set.
            tmp = ((A << 5) | (A >>> 27)) + ((B & C) | (D & (B | C))) + E + 0x8f1bbcdc + w[j];
            E = D; D = C; C = ((B << 30) | (B >>> 2)); B = A; A = tmp;
        }

        for(j = 60; j < 80; j++) {
            tmp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + 0xca62c1d6 + w[j];
            E = D; D = C; C = ((B << 30) | (B >>> 2)); B = A; A = tmp;
        }

        // Add this chunk's hash to result so far
        Convert.bendian_int2byte(state, 0, H0 + A);
        Convert.bendian_int2byte(state, 4, H1 + B);
        Convert.bendian_int2byte(state, 8, H2 + C);
        Convert.bendian_int2byte(state, 12, H3 + D);
        Convert.bendian_int2byte(state, 16, H4 + E);
    }

    /**
     * pmode is never read: padding is always applied, and 1 is always returned.
     */
    @Override
    int pad(HashPadMode pmode) {
        HashPad.SHAPad(this);
        return 1;
    }
}
