/*
 * Sends each command over a fresh socket from the factory, using the protocol to write it and,
 * when a reply is expected, to read one back. After every call the socket goes back to the factory
 * for disposal, whether the call succeeded or threw, so no connection outlives a command. An
 * instance built without a factory cannot send anything: both public methods throw
 * NullPointerException.
 */
package com.evvitec.signer.api.common.communication;

import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.common.protocol.Command;
import com.evvitec.signer.common.protocol.Protocol;
import com.evvitec.signer.common.protocol.Response;

import java.io.IOException;
import java.net.Socket;

/** This is a generic implementation of the command processor interface,
 * using sockets from a socket factory to communicate with the server.
 * Each command uses a different socket. 
 */
public class DefaultCommandProcesser implements CommandProcessor {

    private final Protocol protocol;
    private final SocketFactory socketFactory;
    public DefaultCommandProcesser(Protocol protocol) {
        super();
        this.protocol = protocol;
        this.socketFactory = null;
    }
    public DefaultCommandProcesser(Protocol protocol, SocketFactory socketFactory) {
        super();
        this.protocol = protocol;
        this.socketFactory = socketFactory;
    }
    
    private Response processCommand(Command command, Socket socket,
                                    boolean expectResponse) throws IOException {
        if (command == null)
            throw new NullPointerException("Command must not be null.");
        
        
        //begin added for debugging
        System.out.println(command.getClass().getSimpleName());
        ////end added for debugging
        
        if (socket == null)
            throw new NullPointerException("Socket must not be null.");
        // This gives a clear IOException before any stream is requested from the socket.
        if (socket.isConnected() == false)
            throw new IOException("Socket must be connected.");
        
        Response response = null;
        
        try {
            protocol.serializeCommand(socket.getOutputStream(), command);
        }
        catch(SignerException e){
        	// SignerException is folded into IOException so that callers handle a single checked
        	// exception type.
        	throw new IOException("Signer exception in serialisation: " + e);
        }
        // Without a reply the method returns null, so processCommandNoReturn always yields null.
        if (expectResponse) {
            response = protocol.deserializeResponse(socket.getInputStream());
        }
        return response;
    }
    
    public Response processCommand(Command command) throws IOException {
        if(socketFactory == null){
            throw new NullPointerException("Socket factory must not be null.");
        }
        Socket socket = null;
        Response response = null;
                
        // getSocket is called outside the try, so if it fails there is no socket to dispose.
        socket = socketFactory.getSocket();
        try{
            response = processCommand(command,socket,true);
        }    
        finally{
            // This runs even when sending or reading throws, so the socket is always handed back.
            // An exception thrown by dispose would replace the original one.
            socketFactory.dispose(socket);
        }
        return response;
    }

    public Response processCommandNoReturn(Command command) throws IOException {
        if(socketFactory == null){
            throw new NullPointerException("Socket factory must not be null.");
        }
        Socket socket = null;
        Response response = null;
                
        socket = socketFactory.getSocket();
        try{
            response = processCommand(command,socket,false);
        }    
        finally{
            socketFactory.dispose(socket);
        }
        return response;
    }
  
}
