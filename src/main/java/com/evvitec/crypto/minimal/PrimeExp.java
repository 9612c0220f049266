/*
 * Performs RSA private-key exponentiation via the Chinese remainder theorem on byte-array
 * operands, and derives the modulus p·q and its bit length; all arithmetic goes through PrimeInt
 * and results return as big-endian bytes.
 */
package com.evvitec.crypto.minimal;

public class PrimeExp {

    public static byte[] exp(byte[] p, byte[] q,
                             byte[] q1p,
                             byte[] p1q,
                             byte[] dp,
                             byte[] dq,
                             byte[] ir) {
        PrimeInt P_p = new PrimeInt(p);
        PrimeInt P_q = new PrimeInt(q);
        PrimeInt P_q1p = new PrimeInt(q1p);
        PrimeInt P_dp = new PrimeInt(dp);
        PrimeInt P_dq = new PrimeInt(dq);
        PrimeInt bi = new PrimeInt(ir);
        PrimeInt AA = bi.mod(P_p).modPow(P_dp, P_p);
        PrimeInt BB = bi.mod(P_q).modPow(P_dq, P_q);

        // Adds p before subtracting BB mod p (BB may exceed p when q > p), because subtract yields
        // no negative values. The result is ((AA-BB)·q1p mod p)·q + BB.
        PrimeInt dec =  AA.add(P_p).subtract(BB.mod(P_p)).multiply(P_q1p).mod(P_p).multiply(P_q).add(BB);

        // Returns the smaller of dec and p·q − dec, so the result is at most half of p·q.
        PrimeInt complement = P_p.multiply(P_q).subtract(dec);

        if (dec.compareTo(complement) > 0) {
            dec = complement;
        }
        return dec.toByteArray();
    }
    public static byte[] getModulus(byte[] p, byte[] q) {
        PrimeInt P_p = new PrimeInt(p);
        PrimeInt P_q = new PrimeInt(q);
        byte[] out = P_q.multiply(P_p).toByteArray();

        // toByteArray strips leading zeros, so a first byte with its high bit set gets a zero byte
        // prepended to stay non-negative when read as signed.
        if (out[0] < 0) {
            byte[] temp = new byte[out.length + 1];
            System.arraycopy(out, 0, temp, 1, out.length);
            out = temp;
        }
        return out;
    }

    public static int getModulusbitLength(byte[] p, byte[] q) {
        PrimeInt P_p = new PrimeInt(p);
        PrimeInt P_q = new PrimeInt(q);
        return P_p.multiply(P_q).bitLength();
    }
}
