/*
 * Describes a unit of signing work: text to present, the bytes to sign and a callback string.
 */
package com.evvitec.luxtrust.signinglibrary.general;

public interface SignatureJob {
	
	public String getPresentation();
	public byte[] getData();
	public String getCallback();
	
}
