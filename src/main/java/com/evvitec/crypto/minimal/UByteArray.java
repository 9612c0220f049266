/*
 * Bit helpers over byte arrays treated as one big-endian unsigned number, where bit 0 is the least
 * significant bit of the last byte. getByteIndex maps a bit number to its array index, and setBit
 * and clearBits modify bits in place through it. Out-of-range bit numbers are caught only by
 * Java's own array checks.
 */
package com.evvitec.crypto.minimal;

/**
 * Represents a bytearray which is handles the bits as unsigned (as appossed to a normal byte array).
 * Additional methods for operating on bits are available.
 */
public final class UByteArray
{
    // ======================================================================
    // Public Methods of UByteArray
    // ======================================================================

    public static final byte[] _clearmask = {(byte)0xFF, (byte)0x7F, (byte)0x3F, (byte)0x1F, (byte)0x0F, (byte)0x07, (byte)0x03, (byte)0x01, (byte)0x00};

    /**
     * Clears (sets to zero) position bitNo and the following length number of bits.
     * Bits are numbered from low to high in increasing significance and
     * low bytes to high in increasing order, i.e.
     *
     * 01234567 89.................
     *
     */
    public static void clearBits(byte[] ubytearray, int bitNo, int length)
    {
        // A zero length returns before any index is computed.
        if(length == 0)
            return;

        // Example: bitNo 3 and length 2 in a 2-byte array give indexFirst = 1 and bitsInFirst = 5.
        // Since 2 < 5, the mask is ~(0x3 << 3) = ~0x18, which clears bits 3 and 4 of the last
        // byte. bitsInLast is -3 and indexLastFull equals indexFirst, so nothing else changes.
        int indexFirst = getByteIndex(ubytearray, bitNo); //First index that should be clear (first byte to modify).
        int indexLast = getByteIndex(ubytearray, bitNo + length -1); //index containing last index that should be clear (last byte to modify)
        int bitsInFirst = 8-bitNo%8;                                            //number of bits that should be cleared in first (most significant) byte
        int bitsInLast = (length-bitsInFirst)%8;                                //number of bits that should be cleared in last (least significant) byte
        int indexLastFull = indexFirst - (length-bitsInFirst)/8;                //last byte which should be fully cleared. If - (minus), then no bytes should be fully cleared except indexFirst and indexLast


        // When the range reaches past the first byte, _clearmask[bitsInFirst] clears from bit
        // bitNo%8 to the byte's top bit.
        ubytearray[indexFirst] &= length < bitsInFirst ? ~(((1 << length) - 1) << (bitNo % 8)) : _clearmask[bitsInFirst];
        for(int i = indexFirst-1; i>=indexLastFull; i--) //will include indexLast
        {
            ubytearray[i] = 0;
        }
        if(bitsInLast>0)
        {
            // Clears the low bitsInLast bits of the final byte.
            ubytearray[indexLast] &= ~_clearmask[8-bitsInLast];
        }
    }

    /** Sets bit indicated by bitNo to 1. */
    public static void setBit(byte[] ubytearray, int bitNo)
    {
        int index = getByteIndex(ubytearray, bitNo);        //the index in the ubytearray that should be changed
        // Example: bitNo 10 in a 4-byte array gives index 2 and mask 0x04.
        byte mask = (byte) (1 << (bitNo % 8));              //mask that should be or'ed to ubytearray[index] to set the bit.
        ubytearray[index] |= mask;
    }

    /**
     * Return the array index in which bitNo is located
     */
    public static int getByteIndex(byte[] ubytearray, int bitNo)
    {
        // Counts from the end, so bit numbers 0..7 map to the last index. A bitNo above length*8-1
        // gives a negative index.
        return ubytearray.length-1 - bitNo/8;
    }
}
