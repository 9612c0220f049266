/*
 * Computes a 16-byte digest from DES encryptions: digest pads the message to whole 8-byte blocks,
 * passes each block in order to hash, and returns the chaining values H0 and H1 concatenated. hash
 * reads and overwrites those static fields, so digest reloads them from h0 and h1 at the start of
 * each call.
 */
package com.evvitec.crypto.minimal;

/**
* MDC-4 hash implementation (DES based).
*/
public final class MDC4 {
    private static byte[] h0 = {0x52, 0x52, 0x52, 0x52, 0x52, 0x52, 0x52, 0x52};
    private static byte[] h1 = {0x25, 0x25, 0x25, 0x25, 0x25, 0x25, 0x25, 0x25};

    private static byte[] H0 = new byte[8];
    private static byte[] H1 = new byte[8];

    /**
     * Calculate the MDC4 hash of the message.
     * @return the calculated hash
     */
    public static byte[] digest(byte[] mes) {
        System.arraycopy(h0,0,H0,0,8);
        System.arraycopy(h1,0,H1,0,8);

        byte[] tail_block;

        // Example: 13 bytes give one full block, tail 5 and pad_size 3, so the tail block holds
        // the 5 message bytes, two 0xFF bytes and the byte 3.
        int full_blocks_part_one = mes.length >>> 3;
        int full_blocks_part_one_length = full_blocks_part_one << 3;
        int tail = mes.length - full_blocks_part_one_length;
        int pad_size = 8 - tail;

        // handle single block messages
        if (mes.length < 8) {
            // Short messages pad across two blocks: 3 bytes give pad_size 5+8 = 13 in a 16-byte
            // tail block, and an empty message gives 16.
            pad_size += 8;
            tail_block = new byte[16];
        }
        else {
            tail_block = new byte[8];
        }

        System.arraycopy(mes, full_blocks_part_one_length, tail_block, 0, tail);

        for (int i = tail; i < tail_block.length - 1; i++) {
            tail_block[i] = (byte)0xFF;
        }
        tail_block[tail_block.length - 1] = (byte)pad_size;

        for (int i = 0; i < full_blocks_part_one; i++) {
            hash(mes, i*8);
        }
        hash(tail_block, 0);
        if (tail_block.length == 16) {
            hash(tail_block, 8);
        }

        byte[] res = new byte[16];
        System.arraycopy(H0, 0, res, 0, 8);
        System.arraycopy(H1, 0, res, 8, 8);
        return res;
    }

    // utility methods
    private static void hash(byte[] mes, int offset) {
        byte[] T0 = new byte[8];
        byte[] T1 = new byte[8];
        byte[] HH0 = new byte[8];
        byte[] HH1 = new byte[8];

        System.arraycopy(H0,0,HH0,0,8);
        System.arraycopy(H1,0,HH1,0,8);

        // Forces bits 0x60 of the first byte to 10 for H0 and 01 for H1, so the two key inputs
        // always differ; HH0 and HH1 undo this below.
        H0[0] = (byte)((H0[0] & (~0x60)) | 0x40);
        H1[0] = (byte)((H1[0] & (~0x60)) | 0x20);

        int[] key = DesKernel.des_make_keys(H0);
        DesKernel.des_encrypt(key, mes, offset, T0, 0);
        for (int j = 0; j < 8; j++) {
            T0[j] ^= mes[j + offset];
        }
        key = DesKernel.des_make_keys(H1);
        DesKernel.des_encrypt(key, mes, offset, T1, 0);
        for (int j = 0; j < 8; j++) {
            T1[j] ^= mes[j + offset];
        }

        // swap right halves
        for (int j = 4; j < 8; j++) {
            // Three XORs swap T0[j] and T1[j] without a temporary.
            T0[j] ^= T1[j];
            T1[j] ^= T0[j];
            T0[j] ^= T1[j];
        }
        // The second step encrypts the unforced chaining values, so the saved copies go back.
        System.arraycopy(HH0, 0, H0, 0, 8);
        System.arraycopy(HH1, 0, H1, 0, 8);

        T0[0] = (byte)((T0[0] & (~0x60)) | 0x40);
        T1[0] = (byte)((T1[0] & (~0x60)) | 0x20);

        key = DesKernel.des_make_keys(T0);
        DesKernel.des_encrypt(key, H1, 0, T0, 0);
        for (int j = 0; j < 8; j++) {
            T0[j] ^= H1[j];
        }
        key = DesKernel.des_make_keys(T1);
        DesKernel.des_encrypt(key, H0, 0, T1, 0);
        for (int j = 0; j < 8; j++) {
            T1[j] ^= H0[j];
        }

        // swap right halves
        for (int j = 4; j < 8; j++) {
            T0[j] ^= T1[j];
            T1[j] ^= T0[j];
            T0[j] ^= T1[j];
        }
        System.arraycopy(T0, 0, H0, 0, 8);
        System.arraycopy(T1, 0, H1, 0, 8);
    }
}
