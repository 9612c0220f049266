/*
 * Decrypts two-key triple DES in CBC mode. Both key schedules are built, each 8-byte block goes
 * through DesKernel.des3_decrypt, and every block after the first is XORed with the ciphertext
 * block before it.
 */
package com.evvitec.crypto.minimal;

/**
 * Two-key triple DES decryption in CBC mode with a zero IV.
 * If Existent, Padding is removed at upper level.
 *
 * This function does internally the key scheduling on every call.
 */

public final class DESede_CBC_decrypt {
    public static byte[] decrypt(byte[] key1, byte[] key2, byte[] mes) {
        if ((mes.length & 0x7) != 0) {
            throw new IllegalArgumentException("Message length not multiple of 8.");
        }
        int[] k1 = DesKernel.des_make_keys(key1);
        int[] k2 = DesKernel.des_make_keys(key2);
        byte[] result = new byte[mes.length];
        DesKernel.des3_decrypt(k1, k2, mes, 0, result, 0);
        // Block 0 gets no XOR, which is the effect of a zero IV. Block i uses ciphertext block i -
        // 1 from mes, so for a 24-byte input the last block is XORed with mes[8..15].
        for (int i = 1; i < (mes.length >>> 3); i++) {
            DesKernel.des3_decrypt(k1, k2, mes, i * 8, result, i * 8);
            for (int j = 0; j < 8; j++) {
                result[j + i * 8] ^= mes[j + (i - 1) * 8];
            }//closing j loop
        }//closing i loop
        return result;
    }
}
