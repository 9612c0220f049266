/*
 * Checked SignerException subtype for role parsing failures, carrying a message and an optional
 * cause.
 */
package com.evvitec.signer.common.exceptions;

public class RoleParseException extends SignerException {


    public RoleParseException(String msg) {
        super(msg);
    }

    public RoleParseException(String msg, Throwable e) {
        super(msg, e);
    }

	private static final long serialVersionUID = -6223877960348461868L;
}
