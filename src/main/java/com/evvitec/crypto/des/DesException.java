/*
 * Checked DES error carrying a message, created only within this package or by subclasses.
 */
package com.evvitec.crypto.des;

/**
 * Exception class for DES usage.
 */
public class DesException extends Exception
{
    protected DesException(String s)
    {
        super(s);
    }
}
