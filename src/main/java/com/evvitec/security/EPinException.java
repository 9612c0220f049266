/*
 * Checked exception for PIN wrapping failures, bad layouts or failed checks; toString prefixes
 * "CRM: ".
 */
package com.evvitec.security;

public class EPinException extends java.lang.Exception {
    public EPinException() {}

    public EPinException(String s) {
        super(s);
    }

    public String toString()
    {
        return "CRM: " + super.toString();
    }
}
