/*
 * Checked SignerException subtype for business logic failures, built from a message and an
 * optional cause.
 */
package com.evvitec.signer.common.exceptions;

public class BusinessLogicException extends SignerException {


	private static final long serialVersionUID = -2182792821358788194L;

	public BusinessLogicException(String msg) {
        super(msg);
    }

    public BusinessLogicException(String msg, Throwable e) {
        super(msg, e);
    }
}
