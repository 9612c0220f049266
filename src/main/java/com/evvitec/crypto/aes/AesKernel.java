/*
 * Implements AES with 32-bit lookup tables that the static initializer builds from GF(2^8)
 * arithmetic instead of storing them as constants. A caller first builds a round-key schedule with
 * a makekeys method; the key size picks 10, 12 or 14 rounds. The schedule then goes to an encrypt
 * or decrypt method, and all of these share one table-driven round loop. Encryption schedules come
 * straight from expand, and decryption schedules are expand's output reordered by inverse. The
 * tables are written only in the static block and only read afterwards.
 */
package com.evvitec.crypto.aes;

/**
 * AES (FIPS 197) key schedules and block operations on 16-byte blocks.
 * Round keys are int[rounds+1][4] of big-endian words; the decryption
 * schedule is laid out for the equivalent inverse cipher. Input and output
 * may be the same array.
 */
public final class AesKernel {

    private static final byte[] S = new byte[256];
    private static final byte[] Si = new byte[256];
    /**
     * Entry i packs the row-0 MixColumns column of s = S[i] as the big-endian bytes 2s, s, s, 3s;
     * crypt gets the other rows by rotating it right 8, 16 or 24 bits.
     */
    private static final int[] TE = new int[256];
    /**
     * Entry i packs 14t, 9t, 13t, 11t for t = Si[i], so one lookup does the inverse substitution
     * and InvMixColumns for one byte.
     */
    private static final int[] TD = new int[256];
    /**
     * Round constants 1, 2, 4, ..., each doubled by xtime and held in the top byte; the ninth and
     * tenth are 0x1b and 0x36, because doubling 0x80 wraps through 0x11b.
     */
    private static final int[] RCON = new int[10];

    static {
        // Powers of the generator 3 give the logarithm table of GF(2^8)
        int[] exp = new int[256];
        int[] log = new int[256];
        for (int i = 0, x = 1; i < 256; i++) {
            exp[i] = x;
            // The loop runs 256 times but 3 has order 255, so the last pass overwrites log[1] with
            // 255; exp[0] is still 1, which keeps the inverse of 1 correct below.
            log[x] = i;
            x ^= xtime(x);
        }
        for (int i = 0; i < 256; i++) {
            // The inverse is 3^(255 - log i); 0 has no inverse and maps to 0.
            int inv = (i == 0) ? 0 : exp[255 - log[i]];
            // Affine step: the inverse XOR its four 1-bit rotations XOR 0x63, so i = 0 gives 0x63;
            // Si is filled as the exact inverse permutation.
            int s = inv ^ rotl8(inv, 1) ^ rotl8(inv, 2) ^ rotl8(inv, 3) ^ rotl8(inv, 4) ^ 0x63;
            S[i] = (byte) s;
            Si[s] = (byte) i;
        }
        for (int i = 0; i < 256; i++) {
            int s = S[i] & 0xFF;
            int s2 = xtime(s);
            // s2 ^ s is 3s; for example, s = 0x80 gives s2 = 0x1b and 3s = 0x9b.
            TE[i] = (s2 << 24) | (s << 16) | (s << 8) | (s2 ^ s);
            int t = Si[i] & 0xFF;
            TD[i] = (mul(t, 14) << 24) | (mul(t, 9) << 16) | (mul(t, 13) << 8) | mul(t, 11);
        }
        for (int i = 0, x = 1; i < 10; i++, x = xtime(x))
            RCON[i] = x << 24;
    }

    private AesKernel() {
    }

    /**
     * Multiplies by 2 in GF(2^8): shift left, then reduce by 0x11b when bit 7 was set, so
     * xtime(0x80) = 0x1b.
     */
    private static int xtime(int x) {
        return ((x << 1) ^ (((x >>> 7) & 1) * 0x11b)) & 0xFF;
    }

    private static int rotl8(int x, int n) {
        return ((x << n) | (x >>> (8 - n))) & 0xFF;
    }

    /**
     * Shift-and-add: each set bit of y XORs in x times that power of 2, so mul(t, 11) = 8t ^ 2t ^
     * t.
     */
    private static int mul(int x, int y) {
        int r = 0;
        for (; y != 0; y >>>= 1, x = xtime(x))
            if ((y & 1) != 0)
                r ^= x;
        return r;
    }

    private static int subWord(int w) {
        return ((S[w >>> 24] & 0xFF) << 24) | ((S[(w >>> 16) & 0xFF] & 0xFF) << 16)
                | ((S[(w >>> 8) & 0xFF] & 0xFF) << 8) | (S[w & 0xFF] & 0xFF);
    }

    /**
     * Big-endian read; the first byte needs no mask because its sign-extended bits shift out past
     * bit 31.
     */
    private static int getInt(byte[] b, int off) {
        return (b[off] << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    /**
     * nk is the key length in words, so a null key or any length other than 16, 24 or 32 bytes
     * throws; with nk + 6 rounds, 44, 52 or 60 words are built and then split into rows of four.
     */
    private static int[][] expand(byte[] key, int nk) {
        if (key == null || key.length != 4 * nk)
            throw new IllegalArgumentException("AES key must be " + (4 * nk) + " bytes");
        int nr = nk + 6;
        int[] w = new int[4 * (nr + 1)];
        for (int i = 0; i < nk; i++)
            w[i] = getInt(key, 4 * i);
        for (int i = nk; i < w.length; i++) {
            int t = w[i - 1];
            // At each multiple of nk the previous word is rotated left one byte, substituted and
            // XORed with RCON; the highest RCON index used is 9, reached for nk = 4 at i = 40.
            if (i % nk == 0)
                t = subWord(Integer.rotateLeft(t, 8)) ^ RCON[i / nk - 1];
            else if (nk > 6 && i % nk == 4)
                t = subWord(t);
            // For 256-bit keys, the word four past each multiple of nk gets SubWord only, before
            // the XOR with the word nk back.
            w[i] = w[i - nk] ^ t;
        }
        int[][] rk = new int[nr + 1][4];
        for (int r = 0; r <= nr; r++)
            System.arraycopy(w, 4 * r, rk[r], 0, 4);
        return rk;
    }

    private static int[][] inverse(int[][] ek) {
        int nr = ek.length - 1;
        int[][] dk = new int[nr + 1][4];
        for (int r = 0; r <= nr; r++)
            for (int c = 0; c < 4; c++) {
                // Decryption round r uses encryption round nr - r.
                int w = ek[nr - r][c];
                // The first and last keys stay plain, and only the middle ones pass through
                // InvMixColumns, because the equivalent inverse cipher mixes before adding the
                // key.
                if (r > 0 && r < nr)
                    // InvMixColumns of the round key: TD undoes Si, so feed it S
                    w = TD[S[w >>> 24] & 0xFF] ^ Integer.rotateRight(TD[S[(w >>> 16) & 0xFF] & 0xFF], 8)
                            ^ Integer.rotateRight(TD[S[(w >>> 8) & 0xFF] & 0xFF], 16)
                            ^ Integer.rotateRight(TD[S[w & 0xFF] & 0xFF], 24);
                dk[r][c] = w;
            }
        return dk;
    }

    private static void crypt(int[][] rk, byte[] in, int inOff, byte[] out, int outOff, boolean enc) {
        // One routine serves both directions by swapping the tables, the final box and the row
        // offsets; the schedule from inverse supplies the rest.
        int[] T = enc ? TE : TD;
        byte[] box = enc ? S : Si;
        // Row i of the state is taken from column c + i (encrypt) or c - i (decrypt)
        int d1 = enc ? 1 : 3, d3 = enc ? 3 : 1;
        // The round count comes from the schedule length: 11, 13 or 15 rows give 10, 12 or 14
        // rounds.
        int nr = rk.length - 1;
        int[] s = new int[4];
        int[] t = new int[4];
        // The whole block is read into s before anything is written, which lets in and out
        // overlap.
        for (int c = 0; c < 4; c++)
            s[c] = getInt(in, inOff + 4 * c) ^ rk[0][c];
        for (int r = 1; r < nr; r++) {
            // Output column c takes row 0 of column c, row 1 of column c + d1, row 2 of c + 2 and
            // row 3 of c + d3; for encryption at c = 0 those are s0, s1, s2, s3.
            for (int c = 0; c < 4; c++)
                t[c] = T[s[c] >>> 24] ^ Integer.rotateRight(T[(s[(c + d1) & 3] >>> 16) & 0xFF], 8)
                        ^ Integer.rotateRight(T[(s[(c + 2) & 3] >>> 8) & 0xFF], 16)
                        ^ Integer.rotateRight(T[s[(c + d3) & 3] & 0xFF], 24) ^ rk[r][c];
            // Swapping the two buffers avoids allocating a new one each round.
            int[] x = s;
            s = t;
            t = x;
        }
        // The last round has no MixColumns, so it uses the plain box instead of the tables.
        for (int c = 0; c < 4; c++)
            t[c] = (((box[s[c] >>> 24] & 0xFF) << 24) | ((box[(s[(c + d1) & 3] >>> 16) & 0xFF] & 0xFF) << 16)
                    | ((box[(s[(c + 2) & 3] >>> 8) & 0xFF] & 0xFF) << 8) | (box[s[(c + d3) & 3] & 0xFF] & 0xFF))
                    ^ rk[nr][c];
        for (int c = 0; c < 4; c++)
            putInt(out, outOff + 4 * c, t[c]);
    }

    public static int[][] makekeys_encrypt_128(byte[] key) {
        return expand(key, 4);
    }

    public static int[][] makekeys_encrypt_192(byte[] key) {
        return expand(key, 6);
    }

    public static int[][] makekeys_encrypt_256(byte[] key) {
        return expand(key, 8);
    }

    public static int[][] makekeys_decrypt_128(byte[] key) {
        return inverse(expand(key, 4));
    }

    public static int[][] makekeys_decrypt_192(byte[] key) {
        return inverse(expand(key, 6));
    }

    public static int[][] makekeys_decrypt_256(byte[] key) {
        return inverse(expand(key, 8));
    }

    /**
     * The _128, _192 and _256 forms are identical, and any schedule works with any of them;
     * decryption needs a schedule from makekeys_decrypt.
     */
    public static void encrypt_128(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, true);
    }

    public static void encrypt_192(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, true);
    }

    public static void encrypt_256(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, true);
    }

    public static void decrypt_128(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, false);
    }

    public static void decrypt_192(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, false);
    }

    public static void decrypt_256(int[][] rk, byte[] in, int inOff, byte[] out, int outOff) {
        crypt(rk, in, inOff, out, outOff, false);
    }
}
