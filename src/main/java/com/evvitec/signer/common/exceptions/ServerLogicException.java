/*
 * Checked SignerException subtype for server logic errors, carrying a message and an optional
 * cause.
 */
package com.evvitec.signer.common.exceptions;

public class ServerLogicException extends SignerException {

	private static final long serialVersionUID = 6877303934114744304L;

    public ServerLogicException(String msg) {
        super(msg);
    }

    public ServerLogicException(String msg, Throwable e) {
        super(msg, e);
    }
}
