/*
 * Checked exception carrying only a message; ServerErrorException extends it for non-zero reply
 * statuses.
 */
package com.evvitec.ss.customer;

/**
 * A failure of the customer protocol: an unexpected tag, a malformed reply or a server error.
 */
@SuppressWarnings("serial")
public class CustCommException
    extends Exception
{
    public CustCommException(String message)
    {
        super(message);
    }
}
