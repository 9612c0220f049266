/*
 * Static checks on 8-byte DES keys: forceOddParity rewrites each byte's low bit in place, and
 * isKeyStrong compares the key, with low bits masked, against sixteen weak and semi-weak keys.
 */
package com.evvitec.crypto.des;

/**
 * DES key utilities: odd parity and weak keys (FIPS 74).
 */
public class DesKeyUtil
{
    // Weak and semi-weak keys, parity bits set
    private static final long[] WEAK = {
        0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL,
        0x011F011F010E010EL, 0x1F011F010E010E01L, 0x01E001E001F101F1L, 0xE001E001F101F101L,
        0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L, 0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL,
        0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL, 0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L
    };

    /**
     * Sets the low bit of each of the 8 bytes so that each byte has odd parity.
     */
    public static void forceOddParity(byte[] key)
    {
        for (int i=0 ; i < 8 ; i++)
        {
            // The low bit is recomputed from the seven high bits: 0x00 becomes 0x01, while 0x03
            // becomes 0x02, since 0x02 already has one set bit.
            int b = key[i] & 0xFE;
            key[i] = (byte)(b | ((Integer.bitCount(b) & 1) ^ 1));
        }
    }

    /**
     * False for the weak and semi-weak keys (parity bits ignored).
     */
    public static boolean isKeyStrong(byte[] key)
    {
        long k = 0;
        // Packs the 8 bytes big-endian into a long with each low bit cleared, so keys that differ
        // only in parity compare equal.
        for (int i=0 ; i < 8 ; i++)
            k = (k << 8) | (key[i] & 0xFE);
        for (int i=0 ; i < WEAK.length ; i++)
            if (k == (WEAK[i] & 0xFEFEFEFEFEFEFEFEL))
                return false;
        return true;
    }
}
