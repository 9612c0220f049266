/*
 * Checked exception with a message and an optional underlying cause, both passed straight to
 * Exception.
 */
package com.evvitec.luxtrust.signinglibrary.general.exception;

public class LibraryNotInitialisedException extends Exception {
    public LibraryNotInitialisedException(String message) {
        super(message);
    }

    public LibraryNotInitialisedException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
