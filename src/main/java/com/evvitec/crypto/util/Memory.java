package com.evvitec.crypto.util;

/**
 * Class for memory manipulation
 *
*/
public class Memory
{
	/**
	 * Compares two byte arrays
	 *
	 * @param b1 is an array to compare
	 * 	it must be not null
	 *
	 * @param ofs1 is an offset in array b1
	 * 	its legal value: 0<=ofs1<b1.length
	 *
	 * @param b2 is an array to compare
	 * 	it must be not null
	 *
	 * @param ofs2 is an offset in array b2
	 * 	its legal value: 0<=ofs2<b2.length
	 *
	 * @param len is a length to be compared
	 * 	its legakl value: 0<=len<=b1.length;
	 * 	0<=len<=b2.length; ofs1+len<=b1.length;
	 * 	ofs2+len<=b2.length
	 *
	 * @return true when arrays are equivalent
	 * 	false otherwise
	*/
	public static boolean byteCompare(
			byte[] b1,
			int ofs1,
			byte[] b2,
			int ofs2,
			int len)
	{
		int i;

		// A len of 0 returns true. Any range outside either array throws
		// ArrayIndexOutOfBoundsException.
		for (i = 0; i < len; ++i)
		{
			if (b1[ofs1+i] != b2[ofs2+i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares two byte arrays
	 *
	 * @param b1 is an array to compare
	 * 	it may be null
	 *
	 * @param b2 is an array to compare
	 * 	it may be null
	 *
	 * @return true when arrays are equivalent
	 * 	false otherwise
	*/
	public static boolean byteCompare(
			byte[] b1,
			byte[] b2
	)
	{
		// Two null arrays count as equal, while null against non-null does not.
		if (b1 == null)
		{
			if (b2 == null)
			{
				return true;
			}
			return false;
		}

		if (b2 == null)
		{
			return false;
		}

		// The length check comes first, so the ranged compare never indexes past the shorter
		// array.
		if (b1.length != b2.length)
		{
			return false;
		}

		return Memory.byteCompare(b1,0,b2,0,b1.length);
	}

	/**
	 * Sets an array of bytes to zero to be able to erase sensitive data
	 * before byte array is destroyed
	 *
	 * @param array is an array to be erased
	 * 	it may be nul
	*/
	public static void clearByteArray(byte[] array)
	{
		int i;
		// Null is ignored, and an empty array is left as it is.
		if (array == null)
			return;
		for (i = 0; i < array.length; ++i)
		{
			array[i] = 0;
		}
	}


}
