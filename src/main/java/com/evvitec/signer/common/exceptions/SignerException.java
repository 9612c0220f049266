/*
 * Base checked exception of the signer exception types, built from a message, from a message with
 * a cause, or from a cause alone.
 */
package com.evvitec.signer.common.exceptions;

public class SignerException extends Exception {
	
	private static final long serialVersionUID = -5101772011773982843L;

	public SignerException(String msg) {
		super(msg);
    }

    public SignerException(String msg, Throwable e) {
        super(msg, e);
    }

    public SignerException(Throwable causedBy) {
        super(causedBy);
    }

}
