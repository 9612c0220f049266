/*
 * Creates TLS client sockets to one fixed host and port, using the platform's default SSL socket
 * factory. Each socket gets host-name checking, a read timeout and the Nagle setting. dispose
 * closes whatever socket it is given.
 */
package com.evvitec.signer.api.common.communication;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** 
 * Class that represents a factory that can create and dispose of
 * client SSL sockets; note that there is no method for the server
 * sockets yet 
 */
public class SslSocketFactory implements SocketFactory{
    
    private final String server;
    private final int port;
    private final int connectionTimeout;
    private final boolean tcpNoDelay;
    /**
     * Taken from SSLSocketFactory.getDefault(), so trust stores and protocols come from the JVM's
     * default SSL context.
     */
    SSLSocketFactory factory;

    /** 
     * Creates a factory that creates client sockets that connect to
     * the given server, port, with the given timeout and TCP delay
     * @param server the host to which the socket should be connected
     * @param port the port to which it should be connected
     * @param connectionTimeout the timeout in milliseconds to be 
     * imposed on the time the socket should remain idle before
     * throwing a SocketTimeoutException.
     * @param tcpNoDelay the tcpNoDelay option (whether packets are
     * sent immediately or are buffered first) to be imposed on such
     * sockets
     */
    public SslSocketFactory(String server, int port, int connectionTimeout, boolean tcpNoDelay) {
        super();
        this.server = server;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.tcpNoDelay = tcpNoDelay;
        this.factory = 
			(SSLSocketFactory)SSLSocketFactory.getDefault();
    }
 
    /**
     * @see com.evvitec.signer.api.common.communication.SocketFactory#getSocket()
     */
    public Socket getSocket() throws IOException, SocketException{
        // This overload connects at once with no connect timeout; connectionTimeout below governs
        // only reads.
        SSLSocket socket = 
			(SSLSocket)factory.createSocket
			(server,port);
        // the server's certificate must name the host connected to
        SSLParameters parameters = socket.getSSLParameters();
        // With "HTTPS" identification, the TLS handshake fails unless the server certificate
        // matches server. It must be set before the handshake, which at the latest happens on the
        // socket's first I/O.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(parameters);
        // SO_TIMEOUT is in milliseconds; zero means reads wait indefinitely.
        socket.setSoTimeout(connectionTimeout);
        socket.setTcpNoDelay(tcpNoDelay);
        return socket;

    }

    /**
     * @see com.evvitec.signer.api.common.communication.SocketFactory#dispose(java.net.Socket)
     */
    public void dispose(Socket socket) throws IOException{
        socket.close();
    }
}
