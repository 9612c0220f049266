/*
 * Checked exception holding a message and, optionally, a cause, both handed to Exception.
 */
package com.evvitec.luxtrust.signinglibrary.general.exception;

public class LogonException extends Exception {
    public LogonException(String message) {
        super(message);
    }

    public LogonException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
