package com.evvitec.crypto.pad;

/**
 * <p>
 * Padding mode.
 * 
 */
public class Pad {

	/**
	 * No padding.
	 */
	public final static int NOPAD = 0;

	/**
	 * ISO 10126 padding; padded here like ANSIX923.
	 */
	public final static int ISO10126 = 1;

	/**
	 * Last byte of padding block is padding length, all other bytes are zeros
	 * (from ANSI X9.23 standard).
	 */
	public final static int ANSIX923 = 2;

	/**
	 * Last byte of padding is value of padding length, all other bytes are 0xff.
	 */
	public final static int PADFF16 = 3;

	/**
	 * Binary string is truncated to remove trailing zeros.
	 */
	public final static int OPAD = 4;

	/**
	 * Add bit 1 to the next bit after the end of message and a sequence of zero
	 * bits to the rest of the block.
	 */
	public final static int MDCPAD = 5;

	/**
	 * PKCS#1 padding, block type 0.
	 */
	public final static int PKCS1_BT0 = 6;

	/**
	 * PKCS#1 padding, block type 1.
	 */
	public final static int PKCS1_BT1 = 7;

	/**
	 * PKCS#1 padding, block type 2.
	 */
	public final static int PKCS1_BT2 = 8;

	/**
	 * Last byte of padding is value of padding length, all other bytes are the
	 * same as last byte.
	 */
	public final static int PKCS5 = 9;
	
	/**
	 * Handled identically to PKCS5.
	 */
	public final static int PKCS7 = 10;
	
	/**
	 * Generic padding function. Pads according to pmode.
	 * @param mes the message to pad
	 * @param offset the offset into mes
	 * @param len the original length of the message
	 * @param blocksize the desired block size
	 * @param pmode the pad mode
	 * @return int 1 if padding was applied, 0 otherwise
	 */
	public static int pad(byte[] mes, int offset,
			int len, int blocksize,
			int pmode) {

		// Pads in place from mes[offset+len] up to mes[offset+blocksize-1]. The caller must supply
		// that room. NOPAD and the PKCS1 modes reach default and throw.
		switch(pmode) {
		case Pad.ISO10126:
		case Pad.ANSIX923:
			for (int i = len; i < (blocksize - 1); i++) {
				mes[i + offset] = 0x00;
			}
			// Example with blocksize 8 and len 5: 00 00 03. The last byte always holds the pad
			// length.
			mes[offset + blocksize - 1] = (byte) (blocksize - len);
			return 1;
		case Pad.PADFF16:
			for (int i = len; i < (blocksize - 1); i++) {
				mes[i + offset] = (byte) 0xff;
			}
			mes[offset + blocksize - 1] = (byte) (blocksize - len);
			return 1;
		case Pad.OPAD:
			// An empty message writes nothing and returns 0.
			if (len > 0) {
				for (int i = len; i < blocksize; i++) {
					mes[i + offset] = 0x00;
				}
				return 1;
			}
			return 0;
		case Pad.MDCPAD:
			// Needs len < blocksize, because the 0x80 marker is always written. Example with len 5
			// and blocksize 8: 80 00 00.
			mes[len + offset] = (byte) 0x80; // set first bit of byte to 1, remaining to 0
			for (int i = (len + 1); i < blocksize; i++) {
				mes[i + offset] = 0x00; // set remaining to 0
			}
			return 1;
		case Pad.PKCS5:
		case Pad.PKCS7:
			// Example with len 5 and blocksize 8: 03 03 03. With len 0 a whole block of 08 is
			// written.
			for (int i = len; i < blocksize; i++) {
				mes[i + offset] = (byte) (blocksize - len);
			}
			return 1;
		default:
			throw new IllegalArgumentException("Unsupported padding mode");
		}
	}
	
	/**
	 * Generic unpad function. Unpads according to pmode.
	 * @param mes the message to unpad
	 * @param offset offset into message
	 * @param blocksize the blocksize
	 * @param pmode padding mode
	 * @return int the length of the unpadded data
	 * @throws EBadPadding
	 */
	public static int unpad(byte[] mes, int offset,
			int blocksize, int pmode)
			throws EBadPadding {
		int len;
		switch(pmode) {
		case Pad.PADFF16:
		case Pad.ANSIX923:
		case Pad.ISO10126:
		case Pad.PKCS5:
		case Pad.PKCS7:
			// Only the last byte is checked, and it is signed. A last byte of 3 with blocksize 8
			// gives 5. A last byte of 0, or one of 0x80 and above, gives len ≥ blocksize and is
			// rejected.
			len = blocksize - mes[offset + blocksize - 1];
			if (!(0 <= len && len <= (blocksize - 1))) {
				throw new EBadPadding("Invalid length of padding");
			}
			break;
		case Pad.OPAD:
			// Strips every trailing zero byte, including zeros that belonged to the data.
			for (len = blocksize; (len > 0) && (mes[len + offset - 1] == 0); len--){
			}// Padding removed
			break;
		case Pad.MDCPAD:
			for (len = blocksize; (len > 0) && (mes[len + offset - 1] == 0); len--){
			}// Padding removed
			// Testing len == 0 first avoids reading index offset-1.
			if (len == 0 || !(mes[len + offset - 1] == (byte) 0x80)) {
				throw new EBadPadding("Last non zero byte not equal to 0x80");
			}
			len -= 1;
			break;
		default:
			// NOPAD is not accepted by the int-mode unpad.
			throw new IllegalArgumentException("Unsupported padding mode");
		}
		return len;
	}
	
	/**
	 * This function pad m from padding length len to PadMode pmode.
	 * 
	 * @param m -
	 *            byte array to pad.
	 * @param len -
	 *            the original length of m.
	 * @param pmode -
	 *            the PadMode of m.
	 * @return int -
	 *         0 if padding not necessary, 1 if it is ok.
	 */
	public static int pad(byte[] m, int len, int blocksize, PadMode pmode) {
		// Works from m[0] with no offset. Modes not listed here, such as NOPAD and PKCS1, write
		// nothing and return 0.
		int i = 0;
		int rtn = 0;

		// Modes are compared by numeric code, not by object identity.
		int ref = pmode.toInt();

		// Padding mode ANSIX923, padding block contain padding
		// length and filling zeros
		if ((ref == PadMode.ANSIX923.toInt())
				|| (ref == PadMode.ISO10126.toInt())) {
			i = len;
			while (i < (blocksize - 1))
				m[i++] = 0x0;

			// Last byte contain all padding length
			m[blocksize - 1] = (byte) (blocksize - len);
			rtn = 1;
		}
		// Padding mode PADFF16, padding block contain padding
		// length and filling of FF octates
		else if (ref == PadMode.PADFF16.toInt()) {
			i = len;
			while (i < (blocksize - 1))
				m[i++] = (byte) 0xff;

			// Last byte contain all padding length
			m[blocksize - 1] = (byte) (blocksize - len);
			rtn = 1;
		}
		// Padding mode OPAD, length of message is truncated
		// to remove trailing zeros
		else if (ref == PadMode.OPAD.toInt()) {
			if (len > 0) {
				for (i = len; i < blocksize; i++)
					m[i] = 0x0;
				rtn = 1;
			}
			// Message is zero length
			else
				rtn = 0;
		}
		// Padding mode MDCPAD
		else if (ref == PadMode.MDCPAD.toInt()) {
			m[len] = (byte) 0x80; // set first bit of byte to 1, remaining to 0
			i = len + 1;
			while (i < blocksize)
				m[i++] = 0x0; // set remaining to 0
			rtn = 1;
		}
		// Padding mode PKCS5, all padded bytes contain the padding length
		else if (ref == PadMode.PKCS5.toInt()) {
			for (i = len; i < blocksize; i++) {
				m[i] = (byte) (blocksize - len);
			}
			rtn = 1;
		}

		return rtn;
	}

	
	/**
	 * This function unpad m of padding mode PadMode pmode.
	 * 
	 * @param m -
	 *            byte array to pad.
	 * @param pmode -
	 *            the mode of padding which was previously used.
	 * @return int -
	 *         return length of unpadded message
	 * @throws EBadPadding
	 */
	public static int unpad(byte[] m, int blocksize, PadMode pmode)
			throws EBadPadding {
		// NOPAD returns the full blocksize. Any mode not listed returns 0.
		int len = 0;

		int ref = pmode.toInt();

		if ((ref == PadMode.PADFF16.toInt())
				|| (ref == PadMode.ANSIX923.toInt())
				|| (ref == PadMode.ISO10126.toInt())
				|| (ref == PadMode.PKCS5.toInt())) {

			// Padding mode ANSIX923, padding block contain padding
			// length and filling zeros
			len = blocksize - m[blocksize - 1];
			// Accepted last-byte values are 1..blocksize. A signed byte above 0x7F makes len
			// exceed blocksize.
			if (0 <= len && len <= (blocksize - 1)) {
				return len;
			} else {
				throw new EBadPadding("Invalid length of padding");
			}
		}
		// Padding mode OPAD, length of message is truncated
		// to remove trailing zeros
		else if (ref == PadMode.OPAD.toInt()) {
			for (len = blocksize; (len > 0) && (m[len - 1] == 0); len--) {
			}
			return len;
		} else if (ref == PadMode.MDCPAD.toInt()) {
			return unpad(m, 0, blocksize, MDCPAD);
		} else if (ref == PadMode.NOPAD.toInt()) {
			return blocksize;
		}

		return len;
	}

	/**
	 * This function pad m from padding length len to PadMode pmode.
	 * 
	 * @param m -
	 *            byte array to pad.
	 * @param len -
	 *            the original length of m.
	 * @param pmode -
	 *            the PadMode of m.
	 * @return int -
	 *         0 if padding not necessary, 1 if it is ok.
	 */
	public static int pad16(byte[] m, int len, PadMode pmode) {
		// The same as pad with blocksize fixed at 16. m must hold at least 16 bytes.
		int i = 0;
		int rtn = 0;

		int ref = pmode.toInt();

		// Padding mode ANSIX923, padding block contain padding
		// length and filling zeros
		if ((ref == PadMode.ANSIX923.toInt())
				|| (ref == PadMode.ISO10126.toInt())) {
			i = len;
			while (i < 15)
				m[i++] = 0x0;

			// Last byte contain all padding length
			m[15] = (byte) (16 - len);
			rtn = 1;
		}
		// Padding mode PADFF16, padding block contain padding
		// length and filling of FF octates
		else if (ref == PadMode.PADFF16.toInt()) {
			i = len;
			while (i < 15)
				m[i++] = (byte) 0xff;

			// Last byte contain all padding length
			m[15] = (byte) (16 - len);
			rtn = 1;
		}
		// Padding mode OPAD, length of message is truncated
		// to remove trailing zeros
		else if (ref == PadMode.OPAD.toInt()) {
			if (len > 0) {
				for (i = len; i < 16; i++)
					m[i] = 0x0;
				rtn = 1;
			}
			// Message is zero length
			else
				rtn = 0;
		}
		// Padding mode MDCPAD
		else if (ref == PadMode.MDCPAD.toInt()) {
			// set first bit of byte to 1, remaining to 0
			m[len] = (byte) 0x80;
			i = len + 1;
			while (i < 16)
				// set remaining to 0
				m[i++] = 0x0;
			rtn = 1;
		}
		// Padding mode PKCS5, all padded bytes contain the padding length
		else if (ref == PadMode.PKCS5.toInt()) {
			for (i = len; i < 16; i++) {
				m[i] = (byte) (16 - len);
			}
			rtn = 1;
		}

		return rtn;
	}

	/**
	 * This function unpad m of padding mode PadMode pmode.
	 * 
	 * @param m -
	 *            byte array to pad.
	 * @param pmode -
	 *            the mode of padding which was previously used.
	 * @return int -
	 *         return length of unpadded message
	 * @throws EBadPadding
	 */
	public static int unpad16(byte[] m, PadMode pmode)
			throws EBadPadding {
		int len = 0;

		int ref = pmode.toInt();

		// Padding mode ANSIX923, padding block contain padding
		// length and filling zeros
		if ((ref == PadMode.PADFF16.toInt())
				|| (ref == PadMode.ANSIX923.toInt())
				|| (ref == PadMode.ISO10126.toInt())
				|| (ref == PadMode.PKCS5.toInt())) {

			// m[15] is signed, so a value of 0x04 gives 12, and 0 or 0x80 and above are rejected.
			len = 16 - m[15];
			if (0 <= len && len <= 15) {
				return len;
			} else {
				throw new EBadPadding("Invalid length of padding");
			}
		}
		// Padding mode OPAD, length of message is truncated
		// to remove trailing zeros
		else if (ref == PadMode.OPAD.toInt()) {
			// Strips all trailing zeros from the 16-byte block. An all-zero block gives 0.
			for (len = 16; (len > 0) && (m[len - 1] == 0); len--) {
			}
			return len;
		} else if (ref == PadMode.MDCPAD.toInt()) {
			return unpad(m, 0, 16, MDCPAD);
		} else if (ref == PadMode.NOPAD.toInt()) {
			return 16;
		}

		return len;
	}
}
