/*
 * Fixed set of cipher types whose numbers are the values conv_start_mode switches on.
 */
package com.evvitec.crypto.conv;

import com.evvitec.crypto.util.constant.Constant;

/**
 * This constant contains different ciphering types. 
 * 
 */
public class ConvType extends Constant {
	/**
	 * The private constructor keeps these five the only instances, so == comparisons between them
	 * hold.
	 */
	private ConvType(int num, String name) {
		super(num, name);
	}

	public static final ConvType DES = new ConvType(0, "DES");
	public static final ConvType DES3 = new ConvType(1, "DES3");
	public static final ConvType AES = new ConvType(2, "AES");
	public static final ConvType AES192 = new ConvType(3, "AES192");
	public static final ConvType AES256 = new ConvType(4, "AES256");
}
