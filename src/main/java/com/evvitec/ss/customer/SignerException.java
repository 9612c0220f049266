/*
 * Checked exception carrying a message, declared by SignerCommandLayer.sign.
 */
package com.evvitec.ss.customer;

@SuppressWarnings("serial")
public class SignerException
	extends Exception
{
	public SignerException(String e) {
		super(e);
	}
}
