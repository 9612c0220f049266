/*
 * SHA-224 as a StateSha256 subclass that changes only the eight initial state words, the hash size
 * of 28 bytes and the type, and inherits everything else.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

public class StateSha224 extends StateSha256 {
    private static int h0 = 0xc1059ed8;
    private static int h1 = 0x367cd507;
    private static int h2 = 0x3070dd17;
    private static int h3 = 0xf70e5939;
    private static int h4 = 0xffc00b31;
    private static int h5 = 0x68581511;
    private static int h6 = 0x64f98fa7;
    private static int h7 = 0xbefa4fa4;

    protected StateSha224() {
        // The implicit StateSha256 constructor runs first, so these writes replace the first 32
        // state bytes after it returns.
        Convert.bendian_int2byte(state, 0, h0);
        Convert.bendian_int2byte(state, 4, h1);
        Convert.bendian_int2byte(state, 8, h2);
        Convert.bendian_int2byte(state, 12, h3);
        Convert.bendian_int2byte(state, 16, h4);
        Convert.bendian_int2byte(state, 20, h5);
        Convert.bendian_int2byte(state, 24, h6);
        Convert.bendian_int2byte(state, 28, h7);
        // 28 bytes is seven of the eight 4-byte words.
        hash_size = 28;
        hashtype = HashType.SHA224;
    }
}
