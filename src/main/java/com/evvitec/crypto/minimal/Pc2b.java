package com.evvitec.crypto.minimal;

public final class Pc2b {
    /**
     * Table indexed [key byte position][byte value][word]. A permuted subkey is the OR of one
     * entry per key byte.
     */
    static public int[][][] PC2b = new int[8][256][2];
    static {
        // The entries are 1-based positions 1..56, hence the -1 below.
        byte[] pc2i =
                {14, 17, 11, 24,  1,  5,  3, 28, 15,  6, 21, 10,
                 23, 19, 12,  4, 26,  8, 16,  7, 27, 20, 13,  2,
                 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
                 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};
        // bit masks
        final int[]  m_12_8 = { 4, 8, 16, 32, 64, 128,
                1024, 2048,4096,8192,16384,32768};
        // Single-bit masks for bits 0..7 of a key byte.
        final int[]  m = { 1, 2, 4, 8, 16, 32, 64, 128 };
        // maps final key byte to key byte within masks
        final int[]  t = {5, 7, 1, 3, 4, 6, 0, 2};

        // iterate over the destination bytes
        for (int k = 0; k < 8; k++) {
            // iterate over desired bit substrings
            for (int a = 0; a < 6; a++) {
                // derive original index
                int aa = 6 * t[k] + a;
                // map to original key index
                int b = pc2i[aa]-1;
                // remap bit index
                if (b >= 28) {
                    // Positions 28 and up move by 4, so the second 28-bit half starts at bit 32;
                    // for example, 28 becomes 32, in byte 4.
                    b = b + 4;
                }
                // derive byte position of key
                int i = b >> 3;

                // based on t[k], decide which mask offsets to use
                int mi = m[b & 0x7];
                int mo;
                if ((t[k] & 3) < 2) {

                    // m_12_8 holds bits 2..7 and 10..15. t[k] picks the lower or upper six.
                    mo = m_12_8[aa % 6];
                }
                else {

                    mo = m_12_8[aa % 6 + 6];
                }

                // set the output bit for every byte value that has the input bit set
                for (int c = 0; c < 256; c++) {
                    // Every byte value with the source bit set contributes the target bit.
                    if ((mi & c) != 0) {
                        if((k & 3) < 2) {
                            // k >> 2 picks word 0 for k = 0..3 and word 1 for k = 4..7. (k & 3)
                            // picks the low or high 16 bits.
                            PC2b[i][c][k >> 2] |= (mo);
                        }
                        else {
                            PC2b[i][c][k >> 2] |= (mo) << 16;
                        }
                    }
                }
            }
        }
    };
};
