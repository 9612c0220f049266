/*
 * Facade over the minimal package's DesKernel. Single-DES schedule and block calls pass straight
 * through, the two-argument forms allocate an 8-byte result, and triple DES chains three
 * single-DES calls on the output buffer. Each block call takes a schedule built by des_make_keys.
 */
package com.evvitec.crypto.des;

/**
 * Single and triple DES block operations. The key schedule and the block
 * functions are those of the minimal kernel; this class adds the forms the
 * des, conv, hash and provider packages call.
 */
public final class DesKernel
{

    private DesKernel()
    {
    }

    /**
     * Key schedule from k[0..7] (parity ignored); a fresh array each call.
     */
    public static int[] des_make_keys(byte[] k)
    {
        return com.evvitec.crypto.minimal.DesKernel.des_make_keys(k);
    }

    public static byte[] des_encrypt(int[] K, byte[] m, int offs)
    {
        // Encrypts the 8 bytes at m[offs] into a new array.
        byte[] output = new byte[8];
        des_encrypt(K, m, offs, output, 0);
        return output;
    }

    public static byte[] des_decrypt(int[] K, byte[] c, int offs)
    {
        byte[] output = new byte[8];
        des_decrypt(K, c, offs, output, 0);
        return output;
    }

    /**
     * m and output may be the same array.
     */
    public static void des_encrypt(int[] K, byte[] m, int offs, byte[] output, int outputoffs)
    {
        com.evvitec.crypto.minimal.DesKernel.des_encrypt(K, m, offs, output, outputoffs);
    }

    public static void des_decrypt(int[] K, byte[] c, int offs, byte[] output, int outputoffs)
    {
        com.evvitec.crypto.minimal.DesKernel.des_decrypt(K, c, offs, output, outputoffs);
    }

    /**
     * EDE: E_K3(D_K2(E_K1(m))).
     */
    public static void des3_encrypt(int[] K1, int[] K2, int[] K3, byte[] m, int offs, byte[] output, int outputoffs)
    {
        // After this call the block lives in output, so the next two steps work in place there;
        // with K1 = K2 = K3 the middle decryption undoes the first encryption, and the result
        // equals single DES under K1.
        des_encrypt(K1, m, offs, output, outputoffs);
        des_decrypt(K2, output, outputoffs, output, outputoffs);
        des_encrypt(K3, output, outputoffs, output, outputoffs);
    }

    /**
     * Inverse of des3_encrypt: D_K1(E_K2(D_K3(c))).
     */
    public static void des3_decrypt(int[] K1, int[] K2, int[] K3, byte[] c, int offs, byte[] output, int outputoffs)
    {
        // The keys run in reverse order, K3 first, to undo des3_encrypt.
        des_decrypt(K3, c, offs, output, outputoffs);
        des_encrypt(K2, output, outputoffs, output, outputoffs);
        des_decrypt(K1, output, outputoffs, output, outputoffs);
    }
}
