/*
 * Modular exponentiation split over two factors p and q, with the result rebuilt from the two
 * residues, plus helpers for their product. Every byte array is read as an unsigned big-endian
 * magnitude.
 */
package com.evvitec.crypto.minimal;

import java.math.BigInteger;

/**
 * RSA private-key exponentiation using the Chinese Remainder Theorem.
 */

public class BigIntegerExp {
    public static byte[] exp(byte[] p, byte[] q, byte[] q1p, byte[] p1q, byte[] dp, byte[] dq, byte[] ir) {
        BigInteger Big_p = new BigInteger(1, p);
        BigInteger Big_q = new BigInteger(1, q);
        BigInteger Big_q1p = new BigInteger(1, q1p);
        BigInteger Big_dp = new BigInteger(1, dp);
        BigInteger Big_dq = new BigInteger(1, dq);
        BigInteger bi = new BigInteger(1, ir);


        BigInteger AA = bi.remainder(Big_p).modPow(Big_dp, Big_p);
        BigInteger BB = bi.remainder(Big_q).modPow(Big_dq, Big_q);

        // Computes ((AA - BB) * q1p mod p) * q + BB, which is correct when q1p is the inverse of q
        // mod p. With p=5, q=3, q1p=2, dp=dq=1 and input 7: AA=2, BB=1, (2+5-1)*2 mod 5 = 2, and
        // 2*3+1 = 7.
        BigInteger dec = AA.add(Big_p).subtract(BB).multiply(Big_q1p).mod(Big_p).multiply(Big_q).add(BB);
        BigInteger complement = Big_p.multiply(Big_q).subtract(dec);
        // Keeps the smaller of dec and p*q - dec; with p*q = 15, a dec of 9 becomes 6, while 7
        // stays 7.
        if (dec.compareTo(complement) > 0) {
            dec = complement;
        }
        byte[] out = dec.toByteArray();
        // Drop the leading sign byte
        if ((out[0] == 0) && ((out[1] & 0x80) != 0)) {
            byte[] temp = new byte[out.length - 1];
            System.arraycopy(out, 1, temp, 0, temp.length);
            out = temp;
        }
        return out;
    }

    public static byte[] getModulus(byte[] p, byte[] q) {
        BigInteger Big_p = new BigInteger(1, p);
        BigInteger Big_q = new BigInteger(1, q);
        // Unlike exp, this keeps any leading sign byte that toByteArray adds.
        return Big_q.multiply(Big_p).toByteArray();
    }

    public static int getModulusbitLength(byte[] p, byte[] q) {
        BigInteger Big_p = new BigInteger(1, p);
        BigInteger Big_q = new BigInteger(1, q);
        return Big_q.multiply(Big_p).bitLength();
    }
}
