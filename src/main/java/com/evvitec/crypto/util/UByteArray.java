package com.evvitec.crypto.util;

import java.math.BigInteger;

/**
 * Utility functions to manipulate arrays of bytes as unsigned strings
 *
*/
public class UByteArray
{

	/**
	 * unsigned byte is a nonegative integer: 0<=v<=255
	 *
	 * ubytearray is represented as an array of bytes,
	 * where the MSB is at position 0, and the LSB is at the end.
	*/
	public static BigInteger toBigInteger(byte[] ubytearray)
	{
		// Signum +1 makes a set top bit part of the magnitude rather than a sign, so {0xFF} gives
		// 255. An empty array gives zero.
		return new BigInteger(+1,ubytearray);
	}

	/**
	 * unsigned byte is a nonegative integer: 0<=v<=255
	 *
	 * ubytearray is represented as an array of bytes,
	 * where the MSB is at position 0, and the LSB is at the end.
	*/
	public static byte[] toByteArray(BigInteger bigInt)
	{
		// Negative values are returned as their two's-complement bytes without change.
		byte[] result = null;
		if (bigInt.signum()<0)
		{
			result = bigInt.toByteArray();
	    }
		else
        {
	        result = bigInt.toByteArray();

	        // A positive value with its top bit set gets an extra leading 0x00 sign byte, which is
	        // dropped here, so 255 gives {0xFF}. Zero gives {0x00}, which becomes an empty array.
	        if(result[0] == 0)
            {
		        byte[] unsigned_val = new byte[result.length - 1];
		        System.arraycopy(result, 1, unsigned_val,0, result.length-1);
		        return unsigned_val;
	        }
        }
		return result;
	}

	/**
	 * unsigned byte is a nonegative integer: 0<=v<=255
	 *
	 * ubytearray is represented as an array of bytes,
	 * where the MSB is at position 0, and the LSB is at the end.
	 * Clears (to zero) 'length' bits starting from bit in position 'bitNo'
	*/
	public static void clearBits(byte[] ubytearray, int bitNo, int length) {
		// ||  ||  ||  ||      ||
		//      a      L     z
		// 8  4  1  8  3  1    8
		// |<--->|     |<---->|
		// indexfirst  indexlast
		if (length == 0)
			return;
		// Bit 0 is the lowest bit of the last byte. For a 4-byte array bits 4..15 (bitNo=4,
		// length=12) give indexFirst=3, indexLast=2, bitsInFirst=4 and bitsInLast=0. The top half
		// of byte 3 and all of byte 2 are then cleared.
		int indexFirst = getByteIndex(ubytearray, bitNo);
		int indexLast = getByteIndex(ubytearray, bitNo + length - 1);

		int bitsInFirst = 8 - bitNo % 8;  //(a)  number of bits after "bitNo" in the first byte
		int bitsInLast = (length - bitsInFirst) % 8; //(z)  number of "ones" in the last byte

		int indexLastFull = indexFirst -(length - bitsInFirst)/8; // position of last byte which will be set to zero
		ubytearray[indexFirst]&= length < bitsInFirst ? ~(((1 << length) - 1) << (bitNo % 8)) : _clearmask[bitsInFirst];
		for (int i = indexFirst - 1;  i >= indexLastFull;  --i)
			ubytearray[i] = 0;

		if (bitsInLast > 0)
			ubytearray[indexLast]&= ~_clearmask[8 - bitsInLast];
	}
	/**
	 * Entry k equals 0xFF >>> k, so ANDing with it clears the top k bits. Its complement keeps
	 * only the top k bits.
	 */
	public static final byte[] _clearmask =  {
			(byte)0xFF,  //11111111,
			0x7F,  //01111111,
			0x3F,  //00111111,
			0x1F,  //00011111,
			0x0F,  //00001111,
			0x07,  //00000111,
			0x03,  //00000011,
			0x01,  //00000001,
			0x00   //00000000
	};

	/**
	 * unsigned byte is a nonegative integer: 0<=v<=255
	 *
	 * ubytearray is represented as an array of bytes,
	 * where the MSB is at position 0, and the LSB is at the end.
	 * Sets the bit at position 'bitNo' to one
	*/
	public static void setBit(byte[] ubytearray, int bitNo){
		int index = getByteIndex(ubytearray, bitNo);
		// bitNo 11 in a 4-byte array selects byte 2 and mask 0x08.
		byte mask = (byte)(1 << (bitNo % 8)); //prepare 00001000
		ubytearray[index] |= mask;
	}


	public static int getByteIndex(byte[] ubytearray, int bitNo){
		return  ubytearray.length - 1 - bitNo / 8;
	}
}
