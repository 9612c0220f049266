/*
 * Runs RC2 in CBC mode over rc2Kernel. encrypt pads a copy of the input, then XORs each block with
 * the IV or the previous ciphertext block before encrypting it. decrypt works in place on the
 * caller's array and then strips the padding.
 */
package com.evvitec.crypto.rc2;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;

final public class rc2cbc {

	final public static byte[] encrypt(byte[] mes, byte[] key, int ekb, byte[] iv, int pmode) {

		if( (iv==null) || (iv.length!=8)) {
			throw new IllegalArgumentException("Illegal iv");
		}

		int[] exp_key=rc2Kernel.makekeys(key,ekb);

		byte[] omes;

		if( pmode != Pad.NOPAD ) {

			//--------------------------------------------------------
			// padding
			//--------------------------------------------------------
			// here we always pad, even if the input length is a
			// multiple of 8; in that case a full padding block is
			// added
			//--------------------------------------------------------

			omes=new byte[mes.length-(mes.length%8)+8];

			// A 13-byte input gives 16 bytes, and a 16-byte input gives 24; the count passed to
			// pad is the number of message bytes in the last block, 5 for 13.
			System.arraycopy(mes,0,omes,0,mes.length);

			Pad.pad(omes,omes.length-8,mes.length-omes.length+8,8,pmode);
		}
		else {

			if( (mes.length&7) != 0 ) {
				throw new IllegalArgumentException("Illegal input length for no padding");
			}

			omes=new byte[mes.length];

			System.arraycopy(mes,0,omes,0,mes.length);

		}

		for(int i=0; i<omes.length; i+=8) {

			if(i==0) {

				for(int j=0; j<8; j++) {
					omes[j]^=iv[j];
				}

			}
			else {

				for(int j=i; j<i+8; j++) {
					omes[j]^=omes[j-8];
				}

			}

			rc2Kernel.encrypt(exp_key,omes,i);

		}

		return omes;
	}

	final public static byte[] decrypt(byte[] mes, byte[] key, int ekb, byte[] iv, int pmode) throws EBadPadding {

		if( (iv==null) || (iv.length!=8)) {
			throw new IllegalArgumentException("Illegal iv");
		}

		int[] exp_key=rc2Kernel.makekeys(key,ekb);

		// Runs from the last block to the first, so the previous block is still ciphertext when
		// XORed into the current one.
		for(int i=mes.length-8; i>=0; i-=8) {

			rc2Kernel.decrypt(exp_key,mes,i);

			if(i==0) {

				for(int j=0; j<8; j++) {
					mes[j]^=iv[j];
				}

			}
			else {

				for(int j=i; j<i+8; j++) {
					mes[j]^=mes[j-8];
				}

			}

		}

		// With padding, unpad reports how many bytes of the last block are data, and the result is
		// the total minus 8 plus that count.
		int significant_bytes=(pmode == Pad.NOPAD) ? 8 : Pad.unpad(mes,mes.length-8,8,pmode);

		byte[] res=new byte[mes.length-8+significant_bytes];

		System.arraycopy(mes,0,res,0,res.length);

		return res;
	}

}
