/*
 * Computes the SHA-256 compression step over 64-byte blocks and finishes a digest through the
 * shared SHA padding routine. The running hash lives in the inherited state array as 32 big-endian
 * bytes. The constructor seeds it from h0..h7. Each call to hash reads those eight words, mixes in
 * one block over 64 rounds and writes the sums back, so blocks must be fed in message order. The
 * H0..H7 fields are only scratch copies, refreshed at the start of every hash call.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

public class StateSha256 extends HashState {
    /**
     * Sixty-four round constants; round r of every block adds K[r], indexed below as 8 * j + step.
     */
    private static int[] K = {
            1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548,
            -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388,
            -2132889090, -1680079193, -1046744716, -459576895, -272742522,
            264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986,
            -1740746414, -1473132947, -1341970488, -1084653625, -958395405,
            -710438585, 113926993, 338241895, 666307205, 773529912,
            1294757372, 1396182291, 1695183700, 1986661051, -2117940946,
            -1838011259, -1564481375, -1474664885, -1035236496, -949202525,
            -778901479, -694614492, -200395387, 275423344, 430227734, 506948616,
            659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779,
            1955562222, 2024104815, -2067236844, -1933114872, -1866530822,
            -1538233109, -1090935817, -965641998
    };
    /**
     * Starting words of the chain value, copied into state by the constructor; they are static, so
     * all instances share them, and nothing in this class assigns them afterwards.
     */
    private static int h0 = 0x6a09e667;
    private static int h1 = 0xbb67ae85;
    private static int h2 = 0x3c6ef372;
    private static int h3 = 0xa54ff53a;
    private static int h4 = 0x510e527f;
    private static int h5 = 0x9b05688c;
    private static int h6 = 0x1f83d9ab;
    private static int h7 = 0x5be0cd19;
    // Internal state variables in hash computation
    private int H0, H1, H2, H3, H4, H5, H6, H7;

    protected StateSha256() {
        block_size = 64;
        // buffer holds two blocks (128 bytes); state holds eight 32-bit words, most significant
        // byte first, so state[0..3] is the first word.
        buffer = new byte[2 * block_size];
        state = new byte[32];
        Convert.bendian_int2byte(state, 0, h0);
        Convert.bendian_int2byte(state, 4, h1);
        Convert.bendian_int2byte(state, 8, h2);
        Convert.bendian_int2byte(state, 12, h3);
        Convert.bendian_int2byte(state, 16, h4);
        Convert.bendian_int2byte(state, 20, h5);
        Convert.bendian_int2byte(state, 24, h6);
        Convert.bendian_int2byte(state, 28, h7);
        hash_size = 32;
        hashtype = HashType.SHA256;
    }

    /*
     * ROR(x,n) rotates x to the right by n bits
     * We will use ">>>" to implement unsigned right bitshift.
     */
    private int ROR(int w, int n) {
        // Java uses only the low five bits of a shift count, so this rotates correctly for n from
        // 1 to 31; for example ROR(0x00000001, 1) gives 0x80000000.
        return (w << (32 - n) | (w >>> n));
    }

    private int sigma0_256(int x) {
        // Used only to expand the message schedule; the last term is a logical shift, not a
        // rotation, so the low bits of x are dropped rather than wrapped.
        return ROR(x, 7) ^ ROR(x, 18) ^ (x >>> 3);
    }

    private int sigma1_256(int x) {
        return ROR(x, 17) ^ ROR(x, 19) ^ (x >>> 10);
    }

    private int Sigma0_256(int x) {
        // Applied to A in every round, while Sigma1_256 is applied to E.
        return (ROR(x, 2) ^ ROR(x, 13) ^ ROR(x, 22));
    }

    private int Sigma1_256(int x) {
        return (ROR(x, 6) ^ ROR(x, 11) ^ ROR(x, 25));
    }

    // CH(x,y,z) = (x AND y) XOR ((NOT x) AND z)
    private int Ch(int x, int y, int z) {
        // Each result bit comes from y where x has a 1 and from z where x has a 0; for x = 0xF0, y
        // = 0xAA, z = 0x55 the result is 0xA5.
        return (x & y) ^ ((~x) & z);
    }

    // MAJ(x,y,z) = (x AND y) XOR (x AND z) XOR (y AND z)
    private int Maj(int x, int y, int z) {
        // Each result bit is the value held by at least two of the three inputs; bits 1, 0, 1 give
        // 1.
        return (x & y) ^ (x & z) ^ (y & z);
    }

    /**
     * This method applies the hash update on one block of message
     * It update the internal state considering the state Yi-1 and current message blocks
     *
     * @param mes    Message
     * @param offset Offset in bytes
     */
    @Override
    void hash(byte[] mes, int offset) {
/* Message schedule, a further auxiliary word sequence,
 * is prepared from the set of 16 words in each block.
 */
        int[] W = new int[64];
        int i;
        // mes must hold at least 64 bytes from offset; each word takes four bytes big-endian, so
        // W[1] comes from mes[offset + 4] to mes[offset + 7].
        for (i = 0; i < 16; i++) {
// We need to pass offset to the byte string.
            W[i] = Convert.bendian_byte2int(mes, 4 * i + offset);
        }
        for (i = 16; i < 64; i++) {
            // int addition wraps modulo 2^32, which is the arithmetic the schedule needs, so
            // nothing is masked; each word depends on the earlier words 2, 7, 15 and 16 places
            // back.
            W[i] = sigma1_256(W[i - 2]) + W[i - 7] + sigma0_256(W[i - 15]) + W[i - 16];
        }
// Old values
        H0 = Convert.bendian_byte2int(state, 0);
        H1 = Convert.bendian_byte2int(state, 4);
        H2 = Convert.bendian_byte2int(state, 8);
        H3 = Convert.bendian_byte2int(state, 12);
        H4 = Convert.bendian_byte2int(state, 16);
        H5 = Convert.bendian_byte2int(state, 20);
        H6 = Convert.bendian_byte2int(state, 24);
        H7 = Convert.bendian_byte2int(state, 28);
// Initialize the eight variables, a, b, c, d, e, f, g, and h = H0, H1, …,H7
        int A = H0;
        int B = H1;
        int C = H2;
        int D = H3;
        int E = H4;
        int F = H5;
        int G = H6;
        int H = H7;
        int T1, T2;
        // Eight rounds per iteration; the variable roles rotate instead of being moved
        for (int j = 0; j < 8; j++) {
            // Each round changes only two variables: the fourth gains T1 and the last becomes T1 +
            // T2. The next round treats those two as its new E and A, so after eight rounds the
            // letters are back in their starting roles.
            T1 = H + Sigma1_256(E) + Ch(E, F, G) + K[8 * j + 0] + W[8 * j + 0];
            T2 = Sigma0_256(A) + Maj(A, B, C);
            D += T1;
            H = T1 + T2;
            T1 = G + Sigma1_256(D) + Ch(D, E, F) + K[8 * j + 1] + W[8 * j + 1];
            T2 = Sigma0_256(H) + Maj(H, A, B);
            C += T1;
            G = T1 + T2;
            T1 = F + Sigma1_256(C) + Ch(C, D, E) + K[8 * j + 2] + W[8 * j + 2];
            T2 = Sigma0_256(G) + Maj(G, H, A);
            B += T1;
            F = T1 + T2;
            T1 = E + Sigma1_256(B) + Ch(B, C, D) + K[8 * j + 3] + W[8 * j + 3];
            T2 = Sigma0_256(F) + Maj(F, G, H);
            A += T1;
            E = T1 + T2;
            T1 = D + Sigma1_256(A) + Ch(A, B, C) + K[8 * j + 4] + W[8 * j + 4];
            T2 = Sigma0_256(E) + Maj(E, F, G);
            H += T1;
            D = T1 + T2;
            T1 = C + Sigma1_256(H) + Ch(H, A, B) + K[8 * j + 5] + W[8 * j + 5];
            T2 = Sigma0_256(D) + Maj(D, E, F);
            G += T1;
            C = T1 + T2;
            T1 = B + Sigma1_256(G) + Ch(G, H, A) + K[8 * j + 6] + W[8 * j + 6];
            T2 = Sigma0_256(C) + Maj(C, D, E);
            F += T1;
            B = T1 + T2;
            T1 = A + Sigma1_256(F) + Ch(F, G, H) + K[8 * j + 7] + W[8 * j + 7];
            T2 = Sigma0_256(B) + Maj(B, C, D);
            E += T1;
            A = T1 + T2;
        }
        // The block's result is added word by word, with wraparound, to the values read at the
        // start, then stored big-endian for the next call or the final digest.
        Convert.bendian_int2byte(state, 0, H0 + A);
        Convert.bendian_int2byte(state, 4, H1 + B);
        Convert.bendian_int2byte(state, 8, H2 + C);
        Convert.bendian_int2byte(state, 12, H3 + D);
        Convert.bendian_int2byte(state, 16, H4 + E);
        Convert.bendian_int2byte(state, 20, H5 + F);
        Convert.bendian_int2byte(state, 24, H6 + G);
        Convert.bendian_int2byte(state, 28, H7 + H);
    }

// Padding

    /**
     * This method applies to the finalize existing data in the digest. It can apply any algorithm-specific padding
     * methods like SHA algorithms.
     *
     * @return 1
     */
    @Override
    int pad(HashPadMode pmode) throws HashException {
        // pmode is not consulted: SHA padding is always applied and 1 is always returned.
        HashPad.SHAPad(this);
        return 1;
    }
}
