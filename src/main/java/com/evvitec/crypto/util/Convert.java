package com.evvitec.crypto.util;

/**
 * Converts numbers to bytes, etc.
 * int is assumed to be 32 bit.
 * long is asumed to be 64 bit.
*/
public class Convert
{
	/**
	 * Converts an array of bytes to a string.
	 *
	 * @param len is a length of <tt>b</tt>
	 * 		in undefined case it has a legal value
	 * 	len<=b.length
	 *
	 * @param b is an array to be converted
	 * 	it has a legal value
	 *
	 * @return a string representation of <tt>b</tt>
	*/
	public static String bytes2str(
			int len,
			byte[] b)
	{
		// Only the first len bytes are read, and each becomes two lowercase hex digits, so {0x0A,
		// 0xFF} gives "0aff". A len of 0 gives the empty string.
		String s="";
		int i;

		for (i=0; i<len; ++i)
			s=s+Convert.byte2str(b[i]);

		return s;
	}

	// ************************************************************

	/**
	 * Converts 4 bytes own's order to one 32-bit signed integer
	 * (little endian)
	 *
	 * @param array is an array to be converted
	 * 	it has a legal value
	 *
	 * @param n is an index of the first element of <tt>array</tt>,
	 * 	|n+3|<array.length
	 *
	 * @return 32-bit signed integer
	*/
	public static int lendian_byte2int(
			byte[] array,
			int n)
	{
		// The top byte is not masked because shifting it left by 24 pushes its sign-extended bits
		// out, so its sign becomes bit 31. The lower bytes must be masked, or their sign extension
		// would set the higher bits. For example {0x01,0x02,0x03,0x80} gives 0x80030201, which is
		// negative.
		return ((array[n+3] << 24) |
				((array[n+2]&0xFF) << 16) |
				((array[n+1]&0xFF) << 8) |
				(array[n]&0xFF)
		);
	}

	/**
	 * Converts 4 bytes own's order to one 32-bit signed integer
	 * (bg endian)
	 *
	 * @param array is an array to be converted
	 * 	it has a legal value
	 *
	 * @param n is an index of the first element of <tt>array</tt>,
	 * 	|n+3|<array.length
	 *
	 * @return 32-bit signed integer
	*/
	public static int bendian_byte2int(
			byte[] array,
			int n)
	{
		// This is the same as lendian_byte2int with the byte order reversed, so
		// {0x80,0x03,0x02,0x01} gives 0x80030201.
		return ((array[n] << 24) |
				((array[n+1]&0xFF) << 16) |
				((array[n+2]&0xFF) << 8) |
				(array[n+3]&0xFF)
		);
	}

	/**
	 * Converts 8 bytes own's order to one 64-bit signed integer
	 * (bg endian)
	 *
	 * @param array is an array to be converted
	 * 	it has a legal value
	 *
	 * @param n is an index of the first element of <tt>array</tt>,
	 * 	|n+7|<array.length
	 *
	 * @return 64-bit signed integer
	*/
	public static long bendian_byte2long(
			byte[] array,
			int n)
	{
		// Each byte is widened to long before the shift, because an int shifted by 32 or more
		// would only move by the shift count mod 32. The fields do not overlap, so + gives the
		// same result as |.
		return ((long)(array[n]&0xFF) << 56) +
			  ((long)(array[n+1]&0xFF) << 48) +
			  ((long)(array[n+2]&0xFF) << 40) +
			  ((long)(array[n+3]&0xFF) << 32) +
			  ((long)(array[n+4]&0xFF) << 24) +
			  ((long)(array[n+5]&0xFF) << 16) +
			  ((long)(array[n+6]&0xFF) << 8) +
			  ((long)(array[n+7]&0xFF));
	}

	/**
	 * Converts 2 bytes own's order to one short (16-bit)
	 * (little endian)
	 *
	 * @param array is an array to be converted
	 * 	it has a legal value
	 *
	 * @param n is an index of the first element of <tt>array</tt>,
	 * 	|n+1|<array.length
	 *
	 * @return short value
	*/
	public static short lendian_byte2short(
			byte[] array,
			int n)
	{
		// This reads array[n+1] as the high byte first, so {0x34,0x12} gives 0x1234. Values of
		// 0x8000 and above wrap to negative shorts through the cast.
		short v=0;
		int i;

		for (i=0; i<2; ++i)
			v=(short)(v*256+Convert.valbi(array[n+1-i]));

		return v;
	}

	/**
	 * Converts one 32-bit signed integer to 4
	 * bytes own's order (little endian)
	 *
	 * @param n is a 32-bit signed integer to be converted
	 *
	 * @return array is an array of 4 elements
	 * 	(the most significant byte is array[3]
	 * 	the least significant byte is array[0])
	*/
	public static byte[] lendian_int2byte(int n)
	{
		// The last byte needs no mask, because after the unsigned shift by 24 only 8 bits remain.
		// 0x12345678 gives {0x78,0x56,0x34,0x12}.
		byte[] b=new byte[4];

		b[0]=(byte)(n&0xFF);
		b[1]=(byte)(Convert.shri(n, 8)&0xFF);
		b[2]=(byte)(Convert.shri(n, 16)&0xFF);
		b[3]=(byte)(Convert.shri(n, 24));

		return b;
	}

	/**
	 * Converts one 32-bit signed integer to 4
	 * bytes own's order (little endian)
	 *
	 * @param n is a 32-bit signed integer to be converted
	 *
	 * @param array is an array to get output
	 * it |index+3|<array.length
	 *
	 * @param index
	*/
	public static void lendian_int2byte(
			byte[] array,
			int index,
			int n)
	{
		array[index]=(byte)(n&0xFF);
		array[index+1]=(byte)(Convert.shri(n, 8)&0xFF);
		array[index+2]=(byte)(Convert.shri(n, 16)&0xFF);
		array[index+3]=(byte)(Convert.shri(n, 24));

	}


	/**
	 * Converts one 32-bit signed integer to 4
	 * bytes own's order (bg endian)
	 *
	 * @param n is a 32-bit signed integer to be converted
	 *
	 * @param b is an array to get output
	 * it |index+3|<b.length
	 *
	 * @param index
	*/
	public static void bendian_int2byte(
			byte[] b,
			int index,
			int n)
	{
		// The most significant byte lands at b[index], so 0x12345678 gives {0x12,0x34,0x56,0x78}
		// starting at index.
		b[index+3]=(byte)(n&0xFF);
		b[index+2]=(byte)(Convert.shri(n, 8)&0xFF);
		b[index+1]=(byte)(Convert.shri(n, 16)&0xFF);
		b[index]=(byte)(Convert.shri(n, 24));

	}

	/**
	 * Converts one 64-bit signed integer to 8
	 * bytes own's order (bg endian)
	 *
	 * @param n is a 64-bit signed integer to be converted
	 *
	 * @param b is an array to get output
	 * it |index+7|<b.length
	 *
	 * @param index
	*/
	public static void bendian_long2byte(
			byte[] b,
			int index,
			long n)
	{
		// The unsigned shifts and masks make -1L give eight 0xFF bytes.
		b[index+7]=(byte)(n&0xFF);
		b[index+6]=(byte)((n>>>8)&0xFF);
		b[index+5]=(byte)((n>>>16)&0xFF);
		b[index+4]=(byte)((n>>>24)&0xFF);
		b[index+3]=(byte)((n>>>32)&0xFF);
		b[index+2]=(byte)((n>>>40)&0xFF);
		b[index+1]=(byte)((n>>>48)&0xFF);
		b[index]=(byte)((n>>>56)&0xFF);
	}

	// ******************** Service Functions

	/**
	 * Shifts right internal presentation of the integer
	 *
	 * @param i is a 32-bit signed integer to be shifted
	 *
	 * @param n is a number of syfting positions
	 * 	(0<=n<=31)
	 *
	 * @return an integer with internal presentation
	 * 	shifted right on <tt>n</tt> bits
	*/
	public static int shri(int i, int n)
	{
		// This is an unsigned shift, so the high bits are filled with zeros. Java uses only the
		// low 5 bits of n, so n=32 returns i unchanged.
		return (i>>>n);
	}

	/**
	 * Converts byte to value
	 *
	 * @param n is a byte to be converted
	 * 	it has a legal value
	 *
	 * @return integer value
	*/
	public static int valbi(byte n)
	{
		// Maps -128..-1 to 128..255, so (byte)0x80 gives 128.
		return (n<0)? n+256: n;
	}

	/**
	 * Converts byte to Hex string
	 *
	 * @param n is a value to be converted
	 * 	it has a legal value
	 *
	 * @return the last two hex digits of <tt>Convert.int2str(Convert.valbi(n))</tt>
	*/
	public static String byte2str(byte n)
	{
		// int2str always returns 8 hex digits, so characters 6..8 are the low byte, e.g. 0x0A
		// gives "0000000a", which gives "0a".
		return Convert.int2str(Convert.valbi(n)).substring(6,8);
	}

	/**
	 * Converts an integer to a hex string
	 *
	 * @param n is a value to be converted
	 * 	it has a legal value
	 *
	 * @return hex string presentation of <tt>n</tt>
	*/
	public static String int2str(int n)
	{
		String s="", t="";
		int i;

		for (i=0; i<4; ++i)
		{
			// The unsigned shift keeps n&0xFF in the range 0..255 even for negative n.
			// Integer.toString may return a single digit here.
			t=Integer.toString(n&0XFF, 16);

			s=t+s;

			// Before this step s has an even length, so an odd length means t had one digit and
			// needs a leading zero. This keeps the result at exactly 8 characters, e.g. 0x0A0B
			// gives "00000a0b".
			if (s.length()%2!=0)
				s="0"+s;

			n=Convert.shri(n,8);
		}

		return s;
	}

}
