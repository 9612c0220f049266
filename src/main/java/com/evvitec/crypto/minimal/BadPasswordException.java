/*
 * Checked exception for password errors; it adds only a prefixed toString to Exception.
 */
package com.evvitec.crypto.minimal;

/**
 * Exception class returning error message related to password error.
 */
public class BadPasswordException extends Exception {

    /**
     * Constructs a <code>BadPasswordException</code> with no detail
     * message.
     */
    public BadPasswordException() {
        super();
    }

    /**
     * Constructs a <code>BadPasswordException</code> with the specified
     * detail message.  A detail message is a String that describes this
     * particular exception.
     *
     * @param s the detail message.
     */
    public BadPasswordException(String s) {
        super(s);
    }

    /**
     * Returns a short description of this <code>BadPasswordException</code>
     * object.
     *
     * @return a short description of this exception.
     */
    @Override
    public String toString() {
        // Prepends "CRM: " to Throwable's text, which is the class name followed by any message.
        return "CRM: " + super.toString();
    }

}
