/*
 * Packs and unpacks 32-bit ints to and from four bytes at an offset, in big-endian and in
 * little-endian order; each array must hold four bytes from that offset.
 */
package com.evvitec.crypto.minimal;

/**
 * Converts four bytes of a byte array to an integer
 * using big/little endian i.e. most/least significant byte
 * first and reverse. We offset the indexing by n bytes.
 */

public final class Convert {
    public static int bendian_byte2int(byte[] array, int n) {
        // The top byte needs no mask because its sign extension is shifted out; the bytes 0x12
        // 0x34 0x56 0x78 give 0x12345678.
        return (array[n] << 24) | ((0xFF & array[n + 1]) << 16)
                | ((0xFF & array[n + 2]) << 8) | (0xFF & array[n + 3]);
    }

    /*
     * Converts an integer to 4 bytes starting from position index.
     */
    public static void bendian_int2byte(byte[] b, int index, int n) {
        b[index + 3] = (byte) (n & 0xff);
        // Unsigned shifts and the byte cast keep one byte per slot; for n = 0x12345678, b[index]
        // becomes 0x12.
        b[index + 2] = (byte) (n >>> 8 & 0xff);
        b[index + 1] = (byte) (n >>> 16 & 0xff);
        b[index] = (byte) (n >>> 24);
    }


    public static int lendian_byte2int(byte[] array, int n) {
        // Here byte n is the least significant, so the bytes 0x78 0x56 0x34 0x12 give 0x12345678.
        return (array[n + 3] << 24) | ((0xFF & array[n + 2]) << 16)
                | ((0xFF & array[n + 1]) << 8) | (0xFF & array[n]);
    }

    public static void lendian_int2byte(byte[] b, int index, int n) {
        b[index] = (byte) (n & 0xff);
        b[index + 1] = (byte) (n >>> 8 & 0xff);
        b[index + 2] = (byte) (n >>> 16 & 0xff);
        b[index + 3] = (byte) (n >>> 24);
    }
}
