/*
 * Declares getSocket, which hands out a Socket, and dispose, which takes a Socket back; both may
 * throw IOException.
 */
package com.evvitec.signer.api.common.communication;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates connected client sockets and disposes of them.
 */
public interface SocketFactory {

    Socket getSocket() throws IOException;

    void dispose(Socket socket) throws IOException;
}
