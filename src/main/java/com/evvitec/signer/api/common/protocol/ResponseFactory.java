package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Response;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Interface to be implemented by classes that are able to create objects
 * implementing Response interface. 
 */
public interface ResponseFactory {
    
    /**
     * Reconstructs a response object from a stream. The method will block
     * until an error occurs or a complete response has been read.
     * @param in Input stream where the response is expected to come from.
     * @return The reconstructed response.
     * @throws IOException An error occurred while reading the response.
     */
    Response getResponse( DataInputStream in ) throws IOException;
}
