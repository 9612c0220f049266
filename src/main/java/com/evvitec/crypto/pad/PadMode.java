package com.evvitec.crypto.pad;

import com.evvitec.crypto.util.constant.Constant;

/**
 * <p>
 * Padding mode.
 * 
 */
public class PadMode extends Constant {

	/**
	 * Protected, so the fixed instances below are the values in use. Each one is identified by its
	 * code.
	 */
	protected PadMode(int num, String mode) {
		super(num, mode);
	}

	/**
	 * No padding.
	 */
	public final static PadMode NOPAD = new PadMode(0x00, "NOPAD");

	/**
	 * ISO 10126 padding; padded like ANSIX923.
	 */
	public final static PadMode ISO10126 = new PadMode(0x01, "ISO10126");

	/**
	 * Last byte of padding block is padding length, all other bytes are zeros
	 * (from ANSI X9.23 standard).
	 */
	public final static PadMode ANSIX923 = new PadMode(0x02, "ANSIX923");

	/**
	 * Last byte of padding is value of padding length, all other bytes are 0xff.
	 */
	public final static PadMode PADFF16 = new PadMode(0x03, "PADFF16");

	/**
	 * Binary string is truncated to remove trailing zeros.
	 */
	public final static PadMode OPAD = new PadMode(0x04, "OPAD");

	/**
	 * Add bit 1 to the next bit after the end of message and a sequence of zero
	 * bits to the rest of the block.
	 */
	public final static PadMode MDCPAD = new PadMode(0x05, "MDCPAD");

	/**
	 * PKCS#1 padding, block type 0.
	 */
	public final static PadMode PKCS1_BT0 = new PadMode(0x06, "PKCS1_BT0");

	/**
	 * PKCS#1 padding, block type 1.
	 */
	public final static PadMode PKCS1_BT1 = new PadMode(0x07, "PKCS1_BT1");

	/**
	 * PKCS#1 padding, block type 2.
	 */
	public final static PadMode PKCS1_BT2 = new PadMode(0x08, "PKCS1_BT2");

	/**
	 * Last byte of padding is value of padding length, all other bytes are the
	 * same as last byte.
	 */
	public final static PadMode PKCS5 = new PadMode(0x09, "PKCS5");
}
