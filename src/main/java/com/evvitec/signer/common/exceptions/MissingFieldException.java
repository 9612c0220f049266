/*
 * Checked SignerException subtype for missing-field errors, carrying a message and, optionally, a
 * cause.
 */
package com.evvitec.signer.common.exceptions;

public class MissingFieldException extends SignerException {

	private static final long serialVersionUID = 2720989132971550188L;

    public MissingFieldException(String msg) {
        super(msg);
    }

    public MissingFieldException(String msg, Throwable e) {
        super(msg, e);
    }
}
