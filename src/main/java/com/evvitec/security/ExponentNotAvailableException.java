/*
 * Checked exception carrying a message; its constructor is visible only inside this package.
 */
package com.evvitec.security;

public class ExponentNotAvailableException extends java.lang.Exception {
    ExponentNotAvailableException(String message) {
        super(message);
    }
}
