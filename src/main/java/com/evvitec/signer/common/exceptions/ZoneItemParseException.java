/*
 * Checked SignerException subtype for zone item parsing failures, built from a message and an
 * optional cause.
 */
package com.evvitec.signer.common.exceptions;

public class ZoneItemParseException extends SignerException {

	private static final long serialVersionUID = 7023162968218681691L;

    public ZoneItemParseException(String msg) {
        super(msg);
    }

    public ZoneItemParseException(String msg, Throwable e) {
        super(msg, e);
    }

}
