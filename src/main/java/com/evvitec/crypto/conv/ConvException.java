/*
 * Checked error for block-cipher use, created only within this package or by subclasses.
 */
package com.evvitec.crypto.conv;

/**
 * Exception class for block-cipher usage.
 * 
 */
public class ConvException extends Exception {
	protected ConvException(String s) {
		super(s);
	}
}
