/*
 * Declares the stream codec in both directions, a write and a read for commands and for responses.
 * Only the two write methods may throw SignerException besides IOException, and hasCompleteCommand
 * answers with a boolean for an input stream.
 */
package com.evvitec.signer.common.protocol;

import com.evvitec.signer.common.exceptions.SignerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes commands and responses on a stream.
 */
public interface Protocol {

    void serializeCommand(OutputStream outstream, Command command) throws IOException, SignerException;

    Command deserializeCommand(InputStream instream) throws IOException;

    void serializeResponse(OutputStream outstream, Response response) throws IOException, SignerException;

    Response deserializeResponse(InputStream instream) throws IOException;

    boolean hasCompleteCommand(InputStream instream) throws IOException;
}
