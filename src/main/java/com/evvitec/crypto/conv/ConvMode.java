/*
 * A fixed set of eight block-cipher mode constants numbered 0 to 7. The private constructor means
 * no other instances exist, and ConvMech tells modes apart by their toInt() values.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.util.constant.Constant;

/**
 * This constant contains the block-cipher modes.
 * 
 */
public class ConvMode extends Constant {
	private ConvMode(int num, String name) {
		super(num, name);
	}

	public static final ConvMode ECBE = new ConvMode(0, "ECBE");
	public static final ConvMode ECBD = new ConvMode(1, "ECBD");
	public static final ConvMode CBCE = new ConvMode(2, "CBCE");
	public static final ConvMode CBCD = new ConvMode(3, "CBCD");
	public static final ConvMode CFBE = new ConvMode(4, "CFBE");
	public static final ConvMode CFBD = new ConvMode(5, "CFBD");
	public static final ConvMode OFB = new ConvMode(6, "OFB");
	public static final ConvMode MAC = new ConvMode(7, "MAC");
}
