/*
 * Computes the SHA-1 digest of a whole byte array in one call. digest resets the shared static
 * chaining values H0..H4 from h0..h4, hashes each full 64-byte input block in place, then builds
 * one or two padded tail blocks and hashes those. hash updates H0..H4 after each 64-byte block.
 * Because every call shares these statics, digest is synchronized and hash may only run inside it.
 */
package com.evvitec.crypto.minimal;

/**
* Implements the SHA-1 Secure Hash algorithm
*/

public final class SHA1
{
  /**
   * Initial chaining values; they are never modified and are copied into H0..H4 at the start of
   * each digest.
   */
  private static int h0 = 0x67452301;
  private static int h1 = 0xefcdab89;
  private static int h2 = 0x98badcfe;
  private static int h3 = 0x10325476;
  private static int h4 = 0xc3d2e1f0;

  private static int H0;
  private static int H1;
  private static int H2;
  private static int H3;
  private static int H4;

/**
 * Calculate SHA-1 hash value
 * @param mes - data to hash
 * @return 20 byte SHA-1 hash
 */
   public static synchronized byte[] digest(byte[] mes)
   {
     // Initialize hash values
      H0 = h0;
      H1 = h1;
      H2 = h2;
      H3 = h3;
      H4 = h4;

      int full_blocks_part_one = mes.length/64;
      int full_blocks_part_one_length = full_blocks_part_one * 64;
      int tail = mes.length - full_blocks_part_one_length;

    // add padding
      byte[] tail_block = new byte[tail<56 ? 64 : 128];

      for ( int i=0; i<tail; i++)
       tail_block[i] =  mes[full_blocks_part_one_length + i];

      tail_block[tail] = (byte) 0x80;

      for ( int i=tail+1; i<tail_block.length-4; i++)
       tail_block[i] = 0;

      // The bit length is written as a big-endian int in the last 4 bytes. The 4 bytes before it
      // stay zero from allocation and form the upper half of the 64-bit length field; a 3-byte
      // message stores 24.
      Convert.bendian_int2byte(tail_block, tail_block.length-4, 8 * mes.length);

    // hash full blocks
     for( int i=0; i<full_blocks_part_one; i++ )
      hash( mes, i*64 );

    // hash last blocks
     hash ( tail_block, 0 );
     if( tail_block.length == 128 )
      hash ( tail_block, 64 );

   // get hash res
     byte[] res = new byte[20];
      Convert.bendian_int2byte(res, 0, H0);
      Convert.bendian_int2byte(res, 4, H1);
      Convert.bendian_int2byte(res, 8, H2);
      Convert.bendian_int2byte(res, 12, H3);
      Convert.bendian_int2byte(res, 16, H4);

      return res;
   }


   private static void hash( byte[] mes, int offset )
   {
      int[] w = new int[80];

   // Prepare the message schedule
      for (int i=0; i<16; i++)
       w[i] = Convert.bendian_byte2int(mes, offset+4*i);

      // Each extended schedule word is the XOR of four earlier words, rotated left by one bit.
      for (int i=16; i<80; i++) {
       w[i] = w[i-3] ^ w[i-8] ^ w[i-14] ^ w[i-16];
       w[i] = (w[i]<<1) | (w[i]>>>31);
      }
    // Initialize hash value for this chunk
      int A = H0;
      int B = H1;
      int C = H2;
      int D = H3;
      int E = H4;

    // Compression rounds
      int tmp, j;

      for(j=0;j<20;j++)
      {
        // The round constants are written as longs because some exceed int range; the cast keeps
        // the low 32 bits, so the sum is the same mod 2^32.
        tmp = (int) (((A << 5) |(A >>> 27)) + (D^(B&(C^D))) + E +1518500249L + w[j]);
        E=D; D=C; C=((B << 30)|(B >>> 2)); B=A; A=tmp;
      }

      for(j=20;j<40;j++)
      {
        tmp = (int) (((A << 5) |(A >>> 27)) + (B^C^D) + E + 1859775393L + w[j]);
        E=D; D=C; C=((B << 30)|(B >>> 2)); B=A; A=tmp;
      }

      for(j=40;j<60;j++)
      {
        // Majority function, written as (B&C)|(D&(B|C)).
        tmp = (int) (((A << 5) |(A >>> 27)) + ((B&C)|(D&(B|C))) + E + 2400959708L + w[j]);
        E=D; D=C; C=((B << 30)|(B >>> 2)); B=A; A=tmp;
      }

      for(j=60;j<80;j++)
      {
        tmp = (int) (((A << 5) |(A >>> 27)) + (B^C^D) + E + 3395469782L + w[j]);
        E=D; D=C; C=((B << 30)|(B >>> 2)); B=A; A=tmp;
      }

     // Add this chunk's hash to result so far:
      H0 += A;
      H1 += B;
      H2 += C;
      H3 += D;
      H4 += E;

   }
}
