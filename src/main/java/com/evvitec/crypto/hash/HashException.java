/*
 * Checked exception raised for an unsupported algorithm or a failed padding step.
 */
package com.evvitec.crypto.hash;

/**
 * Exception class for hash usage.
 *
 */
public class HashException extends Exception {
    protected  HashException(String s) {
        super(s);
    }
}
