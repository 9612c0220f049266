/*
 * Checked SignerException subtype for security logic failures, built from a message and an
 * optional cause.
 */
package com.evvitec.signer.common.exceptions;

public class SecurityLogicException extends SignerException {

	private static final long serialVersionUID = -515007238012565742L;

    public SecurityLogicException(String msg) {
        super(msg);
    }

    public SecurityLogicException(String msg, Throwable e) {
        super(msg, e);
    }
}
