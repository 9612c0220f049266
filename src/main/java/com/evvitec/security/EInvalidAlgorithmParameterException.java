/*
 * Checked exception thrown when a parameter spec is not an RSAParameterSpec; toString prefixes
 * "CRM: ".
 */
package com.evvitec.security;

public class EInvalidAlgorithmParameterException extends java.lang.Exception {
    public EInvalidAlgorithmParameterException() {}

    public EInvalidAlgorithmParameterException(String s) {
        super(s);
    }

    public String toString()
    {
        return "CRM: " + super.toString();
    }
}
