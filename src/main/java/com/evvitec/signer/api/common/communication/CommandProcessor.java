/*
 * Declares two ways to hand a Command over and get a Response back; both may fail with
 * IOException.
 */
package com.evvitec.signer.api.common.communication;

import com.evvitec.signer.common.protocol.Command;
import com.evvitec.signer.common.protocol.Response;

import java.io.IOException;

/**
 * Sends commands to the server, one connection per command.
 */
public interface CommandProcessor {

    Response processCommand(Command command) throws IOException;

    Response processCommandNoReturn(Command command) throws IOException;
}
