/*
 * Encrypts a message with two-key triple DES in cipher block chaining. Key schedules are built
 * once from key1 and key2, and the first 8-byte block is encrypted as it is. Each later block is
 * XORed with the previous ciphertext block before des3_encrypt writes it into a result of the same
 * length.
 */
package com.evvitec.crypto.minimal.keygeneration;

import com.evvitec.crypto.minimal.DesKernel;

public class DESede_CBC_encrypt
{

    public static byte[] encrypt(byte[] key1, byte[] key2, byte[] mes)
	{
		// check that the length of the message is divisible by 8.
		if( (mes.length & 7) != 0 )	// lower 3 bits must be zero.
			throw new IllegalArgumentException("Message length not multiple of 8.");
		
		int[] k1 = DesKernel.des_make_keys(key1);
		int[] k2 = DesKernel.des_make_keys(key2);
		
		byte[] result = new byte[mes.length];
		byte[] temp = new byte[8];
		
		DesKernel.des3_encrypt(k1, k2, mes, 0, result, 0);
		
		// mes.length >>> 3 is the block count: a 24-byte message has blocks 0 to 2, so this loop
		// handles i = 1 and 2 at offsets 8 and 16.
		for(int i=1; i < mes.length >>> 3; i++)
		{
			for(int j =0; j<8; j++)
			{
				temp[j] = mes[j+i*8];				// copy next byte of message
				temp[j] ^= result[j+(i-1)*8];	// XOR message with result of previous block.
			}
			
			DesKernel.des3_encrypt(k1, k2, temp, 0, result, i*8);	
		}
		
		return result;
	}
}
