/*
 * Checked exception for malformed length-prefixed key bytes; toString prefixes "CRM: " to the
 * usual text.
 */
package com.evvitec.security;

public class EKeyEncoding extends java.lang.Exception{
    public EKeyEncoding() {}

    public EKeyEncoding(String s) {
        super(s);
    }

    public String toString()
    {
        return "CRM: " + super.toString();
    }

}
