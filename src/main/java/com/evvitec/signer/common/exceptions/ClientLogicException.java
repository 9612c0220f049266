/*
 * Checked SignerException subtype for client logic errors, carrying a message and an optional
 * cause.
 */
package com.evvitec.signer.common.exceptions;

public class ClientLogicException extends SignerException {


	private static final long serialVersionUID = 5499321116864257554L;

    public ClientLogicException(String msg) {
        super(msg);
    }

    public ClientLogicException(String msg, Throwable e) {
        super(msg, e);
    }
}
