/*
 * Checked exception raised by CustomerCommunication.getPassword, and through send, when no session
 * nonce is held.
 */
package com.evvitec.ss.customer;

/**
 * A password was to be used on a session whose protocol is not protected.
 */
@SuppressWarnings("serial")
public class ProtectionException
    extends Exception
{
    public ProtectionException(String message)
    {
        super(message);
    }
}
