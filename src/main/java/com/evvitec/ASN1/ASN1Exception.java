/*
 * Checked exception thrown for malformed encodings and invalid object states, carrying only a
 * message.
 */
package com.evvitec.ASN1;

public class ASN1Exception extends Exception
{
	public ASN1Exception(String message) { super(message); }
}
