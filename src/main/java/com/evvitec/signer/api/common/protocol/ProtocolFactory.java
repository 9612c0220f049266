package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Protocol;

/**
 * Interface to be implemented by classes that generate Protocol objects. 
 */
public interface ProtocolFactory {

    /**
     * Creates a new Protocol instance using the given protocol identifier.
     * @param protocolIdentifier Protocol identifier specifying which protocol
     * is to be created. 
     * @return A Protocol instance corresponding to the given protocol identifier.
     */
    Protocol getProtocol(ProtocolIdentifier protocolIdentifier);
}
