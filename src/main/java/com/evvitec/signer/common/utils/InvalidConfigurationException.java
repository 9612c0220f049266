/*
 * Checked exception carrying a message and an optional cause; it extends Exception directly, so
 * handlers that catch SignerException do not catch it.
 */
package com.evvitec.signer.common.utils;

public class InvalidConfigurationException extends Exception {


	private static final long serialVersionUID = -8624514754167830686L;

	public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(String msg, Throwable e) {
        super(msg, e);
    }
}
