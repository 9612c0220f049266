/*
 * Builds and strips encoded blocks laid out as 00, block type, padding, 00, data. Pad fills a
 * block of the requested length, and Unpad returns the data that follows the padding; Pkcs1v1
 * calls both around its RSA exponentiations.
 */
package com.evvitec.crypto.rsa;

import java.security.SecureRandom;

public class Pkcs1v1Pad {
	public static byte[] Pad(int length, byte blockType, byte[] data) throws UnknownBlocktypeException {
		/* Setup Encoded-Block */
		byte[] EB = new byte[length];
		int i = 2;
		byte padder = 0;

		if (length < data.length)
			return data;

		EB[0] = 0;
		EB[1] = blockType;

		/* Setup padding bytes */
		if (blockType == 0x00)
			padder = 0x00;
		else if (blockType == 0x01)
			padder = (byte) 0xFF;

		if (blockType == 0x00 || blockType == 0x01) {
			// E.g. length 128 with 35 data bytes: padding fills 2..91, the zero goes at 92 and the
			// data at 93..127.
			for (; i < length - 3 - data.length; i++) {
				EB[i] = padder;
			}

			EB[i++] = padder;
			EB[i++] = padder;
		} else if (blockType == 0x02) {
			/* Random non-zero padding bytes */
			SecureRandom r = new SecureRandom();
			for (; i < length - 1 - data.length; i++) {
				// nextInt(255) + 1 gives 1 to 255, so no padding byte is zero and Unpad stops at
				// the separator.
				padder = (byte) (r.nextInt(255) + 1);
				EB[i] = padder;
			}
		} else
			throw new UnknownBlocktypeException("Illegal blocktype should be 0x00, 0x01 or 0x02");
		EB[i] = 0;
		i++;

		System.arraycopy(data, 0, EB, i, data.length);

		return EB;
	}

	public static byte[] Unpad(byte[] encodedBlock) throws UnknownBlocktypeException, CorruptEncryptionBlockException {
		int i = 2;

		if (encodedBlock[1] == 0x01 || encodedBlock[1] == 0x02) {
			while (encodedBlock[i] != 0x00) {
				i++;
				if (i >= encodedBlock.length)
					throw new CorruptEncryptionBlockException("could not parse wrt blocktype");
			}
			i++;
		} else if (encodedBlock[1] == 0x00) {
			// Block type 0 has no separator, so the data is taken to start at the first non-zero
			// byte from index 3.
			i++;
			while (encodedBlock[i] == 0x00) {
				i++;
				if (i >= encodedBlock.length)
					throw new CorruptEncryptionBlockException("Could not parse wrt blocktype");
			}
		} else
			throw new UnknownBlocktypeException("Invalid blocktype or EB corrupt");

		/* Copy of data */
		byte[] outcome = new byte[encodedBlock.length - i];
		System.arraycopy(encodedBlock, i, outcome, 0, outcome.length);

		return outcome;
	}
}
