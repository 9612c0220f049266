/*
 * Built by CustomerCommunication.errorHandle. The status is folded into the text, so status 3 with
 * text x gives "Server error 3: x".
 */
package com.evvitec.ss.customer;

/**
 * The server answered with a non-zero status; the message holds the status and the server's text.
 */
@SuppressWarnings("serial")
public class ServerErrorException
    extends CustCommException
{
    public ServerErrorException(int status, String message)
    {
        super("Server error " + status + ": " + message);
    }
}
