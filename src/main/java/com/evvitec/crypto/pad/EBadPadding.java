package com.evvitec.crypto.pad;

/**
 * This class is for Bad padding
 * 
 */
public class EBadPadding extends Exception {
	/**
	 * Protected, so only this package and subclasses can create it. Pad.unpad and friends throw
	 * it.
	 */
	protected EBadPadding(String s) {
		super(s);
	}
}
