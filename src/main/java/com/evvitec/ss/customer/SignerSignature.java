/*
 * Declares the two steps of a server signature: packSignCommand turns the password into an
 * outgoing command, and unpackSignResponse then reads the reply to that command.
 */
package com.evvitec.ss.customer;

import java.io.IOException;

/**
 * A signature made by the server with one of the customer's key pairs. The subclass chooses the
 * opcode and fields of the command and reads the signature from the reply.
 */
public abstract class SignerSignature
{
    public abstract CommandOutputStream packSignCommand(byte[] password) throws SignerException, IOException;

    public abstract void unpackSignResponse(ResponseInputStream in) throws SignerException, IOException, CustCommException;
}
