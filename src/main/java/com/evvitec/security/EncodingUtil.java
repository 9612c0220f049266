/*
 * Serializes BigIntegers as a two-byte length header followed by their two's-complement bytes, and
 * reads them back; the key classes chain these records back to back.
 */
package com.evvitec.security;

import java.math.BigInteger;

public class EncodingUtil {
    public static byte[] encodeBI(BigInteger number) {
        byte[] numberEncoding = number.toByteArray();
        byte[] retVal = new byte[2+numberEncoding.length];
        // The length is split base 128: a 130-byte value gives header bytes 1 and 2, which
        // decodeBI recombines as 1*128+2.
        retVal[0] = (byte) (numberEncoding.length/128);
        retVal[1] = (byte) (numberEncoding.length%128);
        System.arraycopy(numberEncoding, 0, retVal, 2, numberEncoding.length);
        return retVal;
    }

    public static BigInteger decodeBI(byte[] encoding, int start) throws EKeyEncoding {
        int length = encoding[start]*128 + encoding[start+1];
        if (2+start+length > encoding.length)
            throw new EKeyEncoding("Incorrect length at position: " + start);

        byte[] temp = new byte[length];
        System.arraycopy(encoding, start+2, temp, 0, length);
        return new BigInteger(temp);
    }

    /**
     * Returns only the payload length, so callers add 2 to step past a whole record.
     */
    public static int encodeSize(byte[] encoding, int start) {
        return encoding[start]*128 + encoding[start+1];
    }
}
