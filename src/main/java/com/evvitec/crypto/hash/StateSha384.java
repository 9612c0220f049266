/*
 * Sets up a SHA-384 hash state that reuses the 64-bit block processing inherited from StateSha512.
 * The implicit super constructor runs first. This constructor then overwrites the block size,
 * buffer, state and digest size, and seeds the eight 64-bit state words big-endian from h0..h7.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

public class StateSha384 extends StateSha512 {
    private static long h0 = 0xCBBB9D5DC1059ED8L;
    private static long h1 = 0x629A292A367CD507L;
    private static long h2 = 0x9159015A3070DD17L;
    private static long h3 = 0x152FECD8F70E5939L;
    private static long h4 = 0x67332667FFC00B31L;
    private static long h5 = 0x8EB44A8768581511L;
    private static long h6 = 0xDB0C2E0D64F98FA7L;
    private static long h7 = 0x47b5481dbefa4fa4L;

    protected StateSha384() {
        block_size = 128;
        buffer = new byte[2 * block_size];
        state = new byte[64];
        Convert.bendian_long2byte(state, 0, h0);
        Convert.bendian_long2byte(state, 8, h1);
        Convert.bendian_long2byte(state, 16, h2);
        Convert.bendian_long2byte(state, 24, h3);
        Convert.bendian_long2byte(state, 32, h4);
        Convert.bendian_long2byte(state, 40, h5);
        Convert.bendian_long2byte(state, 48, h6);
        Convert.bendian_long2byte(state, 56, h7);
        // The reported digest size is 48 bytes, although state holds 64.
        hash_size = 48;
        hashtype = HashType.SHA384;
    }
}
