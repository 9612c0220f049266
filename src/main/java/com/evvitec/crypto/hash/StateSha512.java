/*
 * Computes the SHA-512 compression function over 128-octet blocks, keeping the 64-octet chaining
 * value as eight big-endian words in the inherited state array. The constructor loads the initial
 * words into state. Each hash call reads state, runs 80 rounds on one block and writes the sums
 * back, so calls made in block order chain the message. Padding of the last block is left to
 * HashPad.SHA512Pad, which is handed this object.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

public class StateSha512 extends HashState {
    /**
     * The 80 round constants, one per round; the round loop in hash reads K[0] to K[79], so the
     * array must keep exactly 80 entries.
     */
    private static long[] K = {
            0x428A2F98D728AE22L, 0x7137449123EF65CDL, 0xB5C0FBCFEC4D3B2FL, 0xE9B5DBA58189DBBCL,
            0x3956C25BF348B538L, 0x59F111F1B605D019L, 0x923F82A4AF194F9BL, 0xAB1C5ED5DA6D8118L,
            0xD807AA98A3030242L, 0x12835B0145706FBEL, 0x243185BE4EE4B28CL, 0x550C7DC3D5FFB4E2L,
            0x72BE5D74F27B896FL, 0x80DEB1FE3B1696B1L, 0x9BDC06A725C71235L, 0xC19BF174CF692694L,
            0xE49B69C19EF14AD2L, 0xEFBE4786384F25E3L, 0x0FC19DC68B8CD5B5L, 0x240CA1CC77AC9C65L,
            0x2DE92C6F592B0275L, 0x4A7484AA6EA6E483L, 0x5CB0A9DCBD41FBD4L, 0x76F988DA831153B5L,
            0x983E5152EE66DFABL, 0xA831C66D2DB43210L, 0xB00327C898FB213FL, 0xBF597FC7BEEF0EE4L,
            0xC6E00BF33DA88FC2L, 0xD5A79147930AA725L, 0x06CA6351E003826FL, 0x142929670A0E6E70L,
            0x27B70A8546D22FFCL, 0x2E1B21385C26C926L, 0x4D2C6DFC5AC42AEDL, 0x53380D139D95B3DFL,
            0x650A73548BAF63DEL, 0x766A0ABB3C77B2A8L, 0x81C2C92E47EDAEE6L, 0x92722C851482353BL,
            0xA2BFE8A14CF10364L, 0xA81A664BBC423001L, 0xC24B8B70D0F89791L, 0xC76C51A30654BE30L,
            0xD192E819D6EF5218L, 0xD69906245565A910L, 0xF40E35855771202AL, 0x106AA07032BBD1B8L,
            0x19A4C116B8D2D0C8L, 0x1E376C085141AB53L, 0x2748774CDF8EEB99L, 0x34B0BCB5E19B48A8L,
            0x391C0CB3C5C95A63L, 0x4ED8AA4AE3418ACBL, 0x5B9CCA4F7763E373L, 0x682E6FF3D6B2B8A3L,
            0x748F82EE5DEFB2FCL, 0x78A5636F43172F60L, 0x84C87814A1F0AB72L, 0x8CC702081A6439ECL,
            0x90BEFFFA23631E28L, 0xA4506CEBDE82BDE9L, 0xBEF9A3F7B2C67915L, 0xC67178F2E372532BL,
            0xCA273ECEEA26619CL, 0xD186B8C721C0C207L, 0xEADA7DD6CDE0EB1EL, 0xF57D4F7FEE6ED178L,
            0x06F067AA72176FBAL, 0x0A637DC5A2C898A6L, 0x113F9804BEF90DAEL, 0x1B710B35131C471BL,
            0x28DB77F523047D84L, 0x32CAAB7B40C72493L, 0x3C9EBE0A15C9BEBCL, 0x431D67C49C100D4CL,
            0x4CC5D4BECB3E42B6L, 0x597F299CFC657E2AL, 0x5FCB6FAB3AD6FAECL, 0x6C44198C4A475817L
    };
    /**
     * Initial chaining words, copied by the constructor so that state octets 8i to 8i+7 hold word
     * i.
     */
    private static long h0 = 0x6A09E667F3BCC908L;
    private static long h1 = 0xBB67AE8584CAA73BL;
    private static long h2 = 0x3C6EF372FE94F82BL;
    private static long h3 = 0xA54FF53A5F1D36F1L;
    private static long h4 = 0x510E527FADE682D1L;
    private static long h5 = 0x9B05688C2B3E6C1FL;
    private static long h6 = 0x1F83D9ABFB41BD6BL;
    private static long h7 = 0x5BE0CD19137E2179L;

    protected StateSha512() {
        block_size = 128;
        buffer = new byte[2 * block_size];
        state = new byte[64];
        // Written big-endian, so hash must read each word back with bendian_byte2long at the same
        // offset.
        Convert.bendian_long2byte(state, 0, h0);
        Convert.bendian_long2byte(state, 8, h1);
        Convert.bendian_long2byte(state, 16, h2);
        Convert.bendian_long2byte(state, 24, h3);
        Convert.bendian_long2byte(state, 32, h4);
        Convert.bendian_long2byte(state, 40, h5);
        Convert.bendian_long2byte(state, 48, h6);
        Convert.bendian_long2byte(state, 56, h7);
        hash_size = 64;
        hashtype = HashType.SHA512;
    }

    /*
     * ROR(x,n) rotates x to the right by n bits
     */
    private long ROR(long w, int n) {
        // The unsigned shift >>> brings in zeros rather than copies of the sign bit; every caller
        // passes n between 1 and 61.
        return (w << (64 - n) | (w >>> n));
    }

    /**
     * The schedule functions sigma0 and sigma1 mix two rotations with a plain shift, unlike Sigma0
     * and Sigma1, which use three rotations on the working variables.
     */
    private long sigma0_512(long x) {
        return ROR(x, 1) ^ ROR(x, 8) ^ (x >>> 7);
    }

    private long sigma1_512(long x) {
        return ROR(x, 19) ^ ROR(x, 61) ^ (x >>> 6);
    }

    private long Sigma0_512(long x) {
        return (ROR(x, 28) ^ ROR(x, 34) ^ ROR(x, 39));
    }

    private long Sigma1_512(long x) {
        return (ROR(x, 14) ^ ROR(x, 18) ^ ROR(x, 41));
    }

    /**
     * This method applies the hash update on one block of message.
     * The chaining value is read from and written back to state, so StateSha384 only sets other IVs.
     *
     * @param mes    Message
     * @param offset Offset in bytes
     */
    @Override
    void hash(byte[] mes, int offset) {
        // H keeps the chaining value from before the rounds, because the final step adds it back.
        long[] W = new long[80];
        long[] H = new long[8];
        int i;
        // The block's 128 octets are read as 16 big-endian words starting at offset, so mes must
        // hold at least offset+128 octets.
        for (i = 0; i < 16; i++) {
            W[i] = Convert.bendian_byte2long(mes, 8 * i + offset);
        }
        for (i = 16; i < 80; i++) {
            // Each later word uses the words 2, 7, 15 and 16 places back; long addition wraps mod
            // 2^64, as the algorithm expects.
            W[i] = sigma1_512(W[i - 2]) + W[i - 7] + sigma0_512(W[i - 15]) + W[i - 16];
        }
        for (i = 0; i < 8; i++) {
            H[i] = Convert.bendian_byte2long(state, 8 * i);
        }
        long A = H[0], B = H[1], C = H[2], D = H[3], E = H[4], F = H[5], G = H[6], HH = H[7];
        long T1, T2;
        for (i = 0; i < 80; i++) {
            // Ch(E,F,G) takes each bit from F where E has a 1 and from G where E has a 0;
            // Maj(A,B,C) in T2 is the bitwise majority of the three.
            T1 = HH + Sigma1_512(E) + ((E & F) ^ ((~E) & G)) + K[i] + W[i];
            T2 = Sigma0_512(A) + ((A & B) ^ (A & C) ^ (B & C));
            // E is assigned before D, and HH before G, because the new E reads the old D and each
            // variable takes its neighbour's old value.
            HH = G;
            G = F;
            F = E;
            E = D + T1;
            D = C;
            C = B;
            B = A;
            A = T1 + T2;
        }
        // Each new chaining word is the old word plus the round output mod 2^64, written back so
        // that the next block starts from it.
        Convert.bendian_long2byte(state, 0, H[0] + A);
        Convert.bendian_long2byte(state, 8, H[1] + B);
        Convert.bendian_long2byte(state, 16, H[2] + C);
        Convert.bendian_long2byte(state, 24, H[3] + D);
        Convert.bendian_long2byte(state, 32, H[4] + E);
        Convert.bendian_long2byte(state, 40, H[5] + F);
        Convert.bendian_long2byte(state, 48, H[6] + G);
        Convert.bendian_long2byte(state, 56, H[7] + HH);
    }

    /**
     * Always pads (pmode is not read).
     *
     * @return 1
     */
    @Override
    int pad(HashPadMode pmode) throws HashException {
        HashPad.SHA512Pad(this);
        return 1;
    }
}
