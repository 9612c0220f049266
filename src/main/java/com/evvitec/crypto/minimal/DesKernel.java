/*
 * Implements DES: des_make_keys builds a 32-int schedule, and the block routines read and write
 * 8-byte blocks little-endian. The private des_encrypt and des_decrypt take flags for IP_1 and
 * IP_2. This lets des3_encrypt and des3_decrypt chain three single-DES steps in place, applying
 * the permutations only at the ends. Bits are rearranged with masked XOR swaps, and rounds use the
 * Pc2b.PC2b and Sboxp.SBOX tables.
 */
package com.evvitec.crypto.minimal;

/**
 * Here we perform the actual key scheduling as well as the operation.
 * The basic functions are the single DES key and block operations, plus
 * two-key triple DES built on them.
 */

public final class DesKernel {

    /**
     * Per-round shift of each 28-bit key half; the entries add up to 28, so after 16 rounds each
     * half is back where it started.
     */
    static int[] Shift = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
    /**
     * Each entry is 28 - Shift[i], so the pair of shifts in des_make_keys moves the bits of a
     * 28-bit half around by Shift[i] places.
     */
    static int[] Shift_28 = {27, 27, 26, 26, 26, 26, 26, 26, 27, 26, 26, 26, 26, 26, 26, 27};

    /**
     * k must hold at least 8 bytes, read as two little-endian ints. The result holds two words per
     * round in round order: des_encrypt reads it forward and des_decrypt from the end.
     */
    public static int[] des_make_keys(byte[] k) {
        int[] K;
        K = new int[32];
        int k0, k1;
        int c, d, t;
        c = Convert.lendian_byte2int(k, 0);
        d = Convert.lendian_byte2int(k, 4);
        // Each t, XOR, XOR step swaps the bits chosen by the mask between c and d, or between two
        // positions in one word, without a temporary array.
        t = ((d >>> 4) ^ c) & 0xf0f0f0f;
        c ^= t;
        d ^= (t << 4);
        t = ((c << 18) ^ c) & 0xcccc0000;
        c ^= t ^ (t >>> 18);
        t = ((d << 18) ^ d) & 0xcccc0000;
        d ^= t ^ (t >>> 18);
        t = (d >>> 1 ^ c) & 0x55555555;
        c ^= t;
        d ^= t << 1;
        t = (c >>> 8 ^ d) & 0xff00ff;
        d ^= t;
        c ^= t << 8;
        t = (d >>> 1 ^ c) & 0x55555555;
        c ^= t;
        d ^= t << 1;
        // Reverses the order of the low three bytes of d and moves c's top four bits into bits
        // 24..27 of d; c then keeps only its low 28 bits.
        d = ((d & 0xff) << 16) | (d & 0xff00) | ((d & 0xff0000) >>> 16) |
                ((c & 0xf0000000) >>> 4);
        c &= 0xfffffff;
        for (int i = 0; i < 16; i++) {
            // The halves are rotated before they are used, so round 0 already sees a shift of one
            // place.
            c = c >>> Shift[i] | (c << Shift_28[i]);
            d = d >>> Shift[i] | (d << Shift_28[i]);
            // Each byte of c and of d picks a precomputed pair of words from its own PC2b table,
            // and ORing the eight pairs gives the round's two key words.
            k0 = Pc2b.PC2b[0][c & 0xFF][0];
            k1 = Pc2b.PC2b[0][c & 0xFF][1];
            k0 |= Pc2b.PC2b[4][d & 0xFF][0];
            k1 |= Pc2b.PC2b[4][d & 0xFF][1];
            k0 |= Pc2b.PC2b[1][(c >>> 8) & 0xFF][0];
            k1 |= Pc2b.PC2b[1][(c >>> 8) & 0xFF][1];
            k0 |= Pc2b.PC2b[5][(d >>> 8) & 0xFF][0];
            k1 |= Pc2b.PC2b[5][(d >>> 8) & 0xFF][1];
            k0 |= Pc2b.PC2b[2][(c >>> 16) & 0xFF][0];
            k1 |= Pc2b.PC2b[2][(c >>> 16) & 0xFF][1];
            k0 |= Pc2b.PC2b[6][(d >>> 16) & 0xFF][0];
            k1 |= Pc2b.PC2b[6][(d >>> 16) & 0xFF][1];
            k0 |= Pc2b.PC2b[3][(c >>> 24)][0];
            k1 |= Pc2b.PC2b[3][(c >>> 24)][1];
            k0 |= Pc2b.PC2b[7][(d >>> 24)][0];
            k1 |= Pc2b.PC2b[7][(d >>> 24)][1];
            K[2 * i] = k0;
            K[2 * i + 1] = k1;
        }
        return K;
    }

    public static void des_encrypt(int[] K, byte[] m, int offs, byte[] output, int outputoffs) {
        des_encrypt(K, m, offs, output, outputoffs, true, true);
    }

    /**
     * If the last parameters are true we apply IP
     */
    private static void des_encrypt(int[] K, byte[] m, int offs, byte[] output, int outputoffs, boolean IP_1,
                                    boolean IP_2) {
        int edx, edi, eax, tmp;
        int kpt = 0;
        // The first little-endian int becomes the high half passed to IP_1.
        edx = Convert.lendian_byte2int(m, offs);
        edi = Convert.lendian_byte2int(m, offs + 4);
        if (IP_1) {
            // edi is masked so that its sign extension cannot overwrite edx in the high 32 bits;
            // without the mask, edi = -1 would set all 64 bits.
            long input = ((long) edx) << 32 | ((long) edi) & 0xFFFFFFFFL;
            input = IP_1(input);
            edx = (int) (input >>> 32);
            edi = (int) (input & 0xFFFFFFFFL);
        }
        // Each pass does two rounds, edi from edx and then edx from edi, so the halves never need
        // swapping; eight passes make 16 rounds and use all 32 key words.
        for (int i = 0; i < 8; i++) {
            // The half, rotated by 16 and by 20 places, is XORed with the round's two key words.
            // Each of the eight 6-bit fields then selects an entry from one SBOX table, and the
            // XOR of the eight entries goes into the other half.
            eax = ((edx >>> 16) | (edx << 16)) ^ K[kpt];
            kpt++;
            tmp = ((edx << 20) | (edx >>> 12)) ^ K[kpt];
            kpt++;
            edi ^=
                    Sboxp.SBOX[5][eax >>> 2 & 0x3F] ^
                            Sboxp.SBOX[7][((eax >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[1][((eax >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[3][((eax >>> 26))] ^
                            Sboxp.SBOX[4][(tmp >>> 2) & 0x3F] ^
                            Sboxp.SBOX[6][((tmp >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[0][((tmp >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[2][((tmp >>> 26))];
            eax = ((edi >>> 16) | (edi << 16)) ^ K[kpt];
            kpt++;
            tmp = ((edi << 20) | (edi >>> 12)) ^ K[kpt];
            kpt++;
            edx ^=
                    Sboxp.SBOX[5][eax >>> 2 & 0x3F] ^
                            Sboxp.SBOX[7][((eax >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[1][((eax >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[3][((eax >>> 26))] ^
                            Sboxp.SBOX[4][(tmp >>> 2) & 0x3F] ^
                            Sboxp.SBOX[6][((tmp >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[0][((tmp >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[2][((tmp >>> 26))];
        }           // kpt=32 at the end.
        if (IP_2) {
            long input = ((long) edx << 32) | ((long) edi) & 0xFFFFFFFFL;
            input = IP_2(input);
            edx = (int) (input >>> 32);
            edi = (int) (input & 0xFFFFFFFFL);
        }
        // edi is written first although edx was read first, so the halves leave in swapped order.
        Convert.lendian_int2byte(output, outputoffs, edi);
        Convert.lendian_int2byte(output, outputoffs + 4, edx);
    }

    public static void des_decrypt(int[] K, byte[] m, int offs, byte[] output, int outputoffs) {
        des_decrypt(K, m, offs, output, outputoffs, true, true);
    }

    private static void des_decrypt(int[] K, byte[] c, int offs, byte[] output, int outputoffs, boolean IP_1,
                                    boolean IP_2) {
        int edx, edi, eax, tmp;
        // Walks the schedule backward two words per round. In each round the odd word goes with
        // the 20-place rotation and the even word with the 16-place one, the same pairing
        // encryption uses, and the SBOX indices follow it.
        int kpt = 32;
        edx = Convert.lendian_byte2int(c, offs);
        edi = Convert.lendian_byte2int(c, offs + 4);
        if (IP_1) {
            long input = (((long) edx) << 32) | ((long) edi) & 0xFFFFFFFFL;
            input = IP_1(input);
            edx = (int) (input >>> 32);
            edi = (int) (input & 0xFFFFFFFFL);
        }
        for (int i = 0; i < 8; i++) {
            kpt--;
            eax = ((edx << 20) | (edx >>> 12)) ^ K[kpt];
            kpt--;
            tmp = ((edx >>> 16) | (edx << 16)) ^ K[kpt];
            edi ^=
                    Sboxp.SBOX[4][(eax >>> 2) & 0x3F] ^
                            Sboxp.SBOX[6][((eax >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[0][((eax >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[2][((eax >>> 26))] ^
                            Sboxp.SBOX[5][tmp >>> 2 & 0x3F] ^
                            Sboxp.SBOX[7][((tmp >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[1][((tmp >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[3][((tmp >>> 26))];
            kpt--;
            eax = ((edi << 20) | (edi >>> 12)) ^ K[kpt];
            kpt--;
            tmp = ((edi >>> 16) | (edi << 16)) ^ K[kpt];
            edx ^=
                    Sboxp.SBOX[4][(eax >>> 2) & 0x3F] ^
                            Sboxp.SBOX[6][((eax >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[0][((eax >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[2][((eax >>> 26))] ^
                            Sboxp.SBOX[5][tmp >>> 2 & 0x3F] ^
                            Sboxp.SBOX[7][((tmp >>> 10) & 0x3F)] ^
                            Sboxp.SBOX[1][((tmp >>> 18) & 0x3F)] ^
                            Sboxp.SBOX[3][((tmp >>> 26))];
        }           // kpt=0 at the end.
        if (IP_2) {
            long input = (((long) edx) << 32) | ((long) edi) & 0xFFFFFFFFL;
            input = IP_2(input);
            edx = (int) (input >>> 32);
            edi = (int) (input & 0xFFFFFFFFL);
        }
        Convert.lendian_int2byte(output, outputoffs, edi);
        Convert.lendian_int2byte(output, outputoffs + 4, edx);
    }

    /**
     * Decrypts with K1, encrypts with K2, then decrypts with K1. Only the first step applies IP_1
     * and only the last applies IP_2. The later steps work in place on output at outputoffs, so c
     * is read only once.
     */
    public static void des3_decrypt(int[] K1, int[] K2, byte[] c, int offs, byte[] output, int outputoffs) {
        des_decrypt(K1, c, offs, output, outputoffs, true, false);
        des_encrypt(K2, output, outputoffs, output, outputoffs, false, false);
        des_decrypt(K1, output, outputoffs, output, outputoffs, false, true);
    }

    /**
     * Encrypts with K1, decrypts with K2, then encrypts with K1, again in place in output.
     */
    public static void des3_encrypt(int[] K1, int[] K2, byte[] c, int offs, byte[] output, int outputoffs) {
        des_encrypt(K1, c, offs, output, outputoffs, true, false);
        des_decrypt(K2, output, outputoffs, output, outputoffs, false, false);
        des_encrypt(K1, output, outputoffs, output, outputoffs, false, true);
    }

    /**
     * Initial and final permutation.
     */
    private static long IP_1(long input) {
        int edi = (int) (input & 0xFFFFFFFFL);
        int edx = (int) (input >>> 32);
        // Masked XOR swaps exchange bit groups of width 4, 16, 2, 8 and 1 between the two halves.
        int tmp = ((edi >>> 4) ^ edx) & 0x0F0F0F0F;
        edx ^= tmp;
        edi ^= (tmp << 4);
        tmp = ((edx >>> 16) ^ edi) & 0xFFFF;
        edi ^= tmp;
        edx ^= (tmp << 16);
        tmp = ((edi >>> 2) ^ edx) & 0x33333333;
        edx ^= tmp;
        edi ^= (tmp << 2);
        tmp = (edx >>> 8 ^ edi) & 0xff00ff;
        edi ^= tmp;
        edx ^= (tmp << 8);
        tmp = (edi >>> 1 ^ edx) & 0x55555555;
        edx ^= tmp;
        edi ^= (tmp << 1);
        // Both halves are rotated right by one place; IP_2 begins by rotating them left by one.
        edi = (edi >>> 1) | (edi << 31);
        edx = (edx >>> 1) | (edx << 31);
        return (((long) edx) << 32) | ((long) edi) & 0xFFFFFFFFL;
    }

    /**
     * Runs the same kinds of steps as IP_1 in the opposite order: a left rotation by one, then
     * masked swaps of width 1, 8, 2, 16 and 4.
     */
    private static long IP_2(long input) {
        int edi = (int) (input & 0xFFFFFFFFL);
        int edx = (int) (input >>> 32);
        edi = (edi << 1) | (edi >>> 31);
        edx = (edx << 1) | (edx >>> 31);
        int tmp = ((edx >>> 1) ^ edi) & 0x55555555;
        edi ^= tmp;
        edx ^= (tmp << 1);
        tmp = ((edi >>> 8) ^ edx) & 0x00ff00ff;
        edx ^= tmp;
        edi ^= (tmp << 8);
        tmp = ((edx >>> 2) ^ edi) & 0x33333333;
        edi ^= tmp;
        edx ^= (tmp << 2);
        tmp = ((edi >>> 16) ^ edx) & 0xffff;
        edx ^= tmp;
        edi ^= (tmp << 16);
        tmp = ((edx >>> 4) ^ edi) & 0x0f0f0f0f;
        edi ^= tmp;
        edx ^= (tmp << 4);
        return (((long) edx) << 32) | ((long) edi) & 0xFFFFFFFFL;
    }
}
