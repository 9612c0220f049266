/*
 * Implements the RC2 block cipher core. makekeys expands a key into 64 16-bit subkeys. encrypt and
 * decrypt transform one 8-byte block in place at an offset, read as four little-endian 16-bit
 * words. Encryption applies 16 mixing rounds with a mashing round after the fifth and the
 * eleventh; decryption applies the inverse rounds in reverse order with the same subkeys.
 */
package com.evvitec.crypto.rc2;

final public class rc2Kernel {

	public final static int[] makekeys(byte[] key, int T1) {

		byte[] L=new byte[128];
		int T=key.length;

		System.arraycopy(key,0,L,0,T);

		// T8 is the effective key length in bytes, and TM masks its top partial byte: T1=64 gives
		// T8=8 and TM=255, while T1=63 gives T8=8 and TM=255>>>1=127.
		int T8=(T1+7) >>> 3;
		int TM=255>>>((T8 << 3) - T1);

		// Extends the key forward to 128 bytes; each new byte is a table lookup on the sum of the
		// previous byte and the byte T places back.
		for(int i=T; i<L.length; i++) {
			L[i]=rc2tbl.PITABLE[0xff&(L[i-1] + L[i-T])];
		}

		// Cuts the byte at position 128-T8 down to T1 bits; since TM is at most 255, the table
		// index stays in 0..255 even for negative bytes.
		L[L.length-T8]=rc2tbl.PITABLE[L[L.length-T8 ] & TM ];

		// Rebuilds bytes 0 to 127-T8 backward from the last T8 bytes, so the whole table depends
		// only on those restricted bytes.
		for(int i=L.length-1-T8; i>=0; i--) {
			L[i]=rc2tbl.PITABLE[0xff&(L[i+1] ^ L[i+T8])];
		}

		// The 128 bytes become 64 subkey words, each taken little-endian from a byte pair.
		int[] K=new int[L.length >>> 1];

		for(int i=0; i<K.length; i++) {

			K[i]=getWord(L, i<<1);
		}

		return K;

	}

	final public static void encrypt(int[] keys, byte[] input, int offset) {

		int[] R=new int[4];

		R[0]=getWord(input,offset);
		R[1]=getWord(input,offset+2);
		R[2]=getWord(input,offset+4);
		R[3]=getWord(input,offset+6);

		// Each mixing round takes subkeys K[j] to K[j+3], so the 16 rounds use all 64 words in
		// order.
		mixing_round(R,keys, 0);
		mixing_round(R,keys, 4);
		mixing_round(R,keys, 8);
		mixing_round(R,keys,12);
		mixing_round(R,keys,16);
		mashing_round(R,keys);
		mixing_round(R,keys,20);
		mixing_round(R,keys,24);
		mixing_round(R,keys,28);
		mixing_round(R,keys,32);
		mixing_round(R,keys,36);
		mixing_round(R,keys,40);
		mashing_round(R,keys);
		mixing_round(R,keys,44);
		mixing_round(R,keys,48);
		mixing_round(R,keys,52);
		mixing_round(R,keys,56);
		mixing_round(R,keys,60);

		putWord(R[0],input,offset);
		putWord(R[1],input,offset+2);
		putWord(R[2],input,offset+4);
		putWord(R[3],input,offset+6);

	}

	final private static void mixing_round(int[] R, int[] K, int j) {

		// Each word adds its subkey plus a bitwise select of two other words, chosen by a third,
		// and is then rotated left within 16 bits by 1, 2, 3 and 5 for R0 to R3; masking drops the
		// carries above bit 15.
		R[0]=0xffff&(R[0] + K[j] + (R[3] & R[2]) + (~R[3] & R[1]));
		R[0]=0xffff&(R[0]<<1 | R[0]>>>15);
		R[1]=0xffff&(R[1] + K[j+1] + (R[0] & R[3]) + (~R[0] & R[2]));
		R[1]=0xffff&(R[1]<<2 | R[1]>>>14);
		R[2]=0xffff&(R[2] + K[j+2] + (R[1] & R[0]) + (~R[1] & R[3]));
		R[2]=0xffff&(R[2]<<3 | R[2]>>>13);
		R[3]=0xffff&(R[3] + K[j+3] + (R[2] & R[1]) + (~R[2] & R[0]));
		R[3]=0xffff&(R[3]<<5 | R[3]>>>11);

	}

	final private static void mashing_round(int[] R, int[] K) {

		// Adds the subkey indexed by the low 6 bits of the word before it; R1 to R3 each use the
		// value just updated.
		R[0]=0xffff&(R[0] + K[R[3] & 0x3F]);
		R[1]=0xffff&(R[1] + K[R[0] & 0x3F]);
		R[2]=0xffff&(R[2] + K[R[1] & 0x3F]);
		R[3]=0xffff&(R[3] + K[R[2] & 0x3F]);

	}

	final public static void decrypt(int[] keys, byte[] input, int offset) {

		int[] R=new int[4];

		R[0]=getWord(input,offset);
		R[1]=getWord(input,offset+2);
		R[2]=getWord(input,offset+4);
		R[3]=getWord(input,offset+6);

		reverse_mixing_round(R,keys,60);
		reverse_mixing_round(R,keys,56);
		reverse_mixing_round(R,keys,52);
		reverse_mixing_round(R,keys,48);
		reverse_mixing_round(R,keys,44);
		reverse_mashing_round(R,keys);
		reverse_mixing_round(R,keys,40);
		reverse_mixing_round(R,keys,36);
		reverse_mixing_round(R,keys,32);
		reverse_mixing_round(R,keys,28);
		reverse_mixing_round(R,keys,24);
		reverse_mixing_round(R,keys,20);
		reverse_mashing_round(R,keys);
		reverse_mixing_round(R,keys,16);
		reverse_mixing_round(R,keys,12);
		reverse_mixing_round(R,keys, 8);
		reverse_mixing_round(R,keys, 4);
		reverse_mixing_round(R,keys, 0);

		putWord(R[0],input,offset);
		putWord(R[1],input,offset+2);
		putWord(R[2],input,offset+4);
		putWord(R[3],input,offset+6);

	}

	final private static void reverse_mixing_round(int[] R, int[] K, int j) {

		// Undoes the forward steps in the opposite word order: each word is rotated right (left by
		// 16 minus the shift) and then has the same sum subtracted, which uses the neighbour
		// values present at that step of the forward round.
		R[3]=0xffff&(R[3]<<11 | R[3]>>>5);
		R[3]-=K[j+3] + (R[2] & R[1]) + (~R[2] & R[0]);
		R[3]&=0xffff;
		R[2]=0xffff&(R[2]<<13 | R[2]>>>3);
		R[2]-=K[j+2] + (R[1] & R[0]) + (~R[1] & R[3]);
		R[2]&=0xffff;
		R[1]=0xffff&(R[1]<<14 | R[1]>>>2);
		R[1]-=K[j+1] + (R[0] & R[3]) + (~R[0] & R[2]);
		R[1]&=0xffff;
		R[0]=0xffff&(R[0]<<15 | R[0]>>>1);
		R[0]-=K[j  ] + (R[3] & R[2]) + (~R[3] & R[1]);
		R[0]&=0xffff;
	}

	final private static void reverse_mashing_round(int[] R, int[] K) {

		// Subtracts in the order R3 to R0 so each index comes from the word the forward step used;
		// the last line indexes with R[3] before masking, which is safe because & 0x3F sees the
		// same low 6 bits either way.
		R[3]-=K[R[2] & 0x3F];
		R[2]-=K[R[1] & 0x3F];
		R[1]-=K[R[0] & 0x3F];
		R[0]-=K[R[3] & 0x3F];
		R[3]&=0xffff;
		R[2]&=0xffff;
		R[1]&=0xffff;
		R[0]&=0xffff;

	}

	final private static int getWord(byte[] b, int boffset) {

		// Little-endian: bytes 0x34,0x12 give 0x1234; the mask removes the sign extension of the
		// high byte.
		return 0xffff&(b[boffset+1]<<8 | (b[boffset]&0xff));

	}

	final private static void putWord(int value, byte[] b, int boffset) {

		// Writes the word back in the same little-endian order that getWord reads.
		b[boffset  ]=(byte)(value   &0xff);
		b[boffset+1]=(byte)(value>>>8);

	}

}
