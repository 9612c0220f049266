package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Command;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Interface to be implemented by classes that are able to create objects
 * implementing Command interface. 
 */
public interface CommandFactory {
    
    /**
     * Reconstructs a command object from a stream. The method will block
     * until an error occurs or a complete command has been read.
     * @param in Input stream where the command is expected to come from.
     * @return The reconstructed command.
     * @throws IOException An error occurred while reading the command.
     */
    Command getCommand( DataInputStream in ) throws IOException;
}
