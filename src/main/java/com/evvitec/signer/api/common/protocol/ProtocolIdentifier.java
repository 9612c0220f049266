/*
 * Each constant's int is the magic number that DefaultProtocol writes at the start of every frame
 * and requires when reading, so both ends must use the same constant.
 */
package com.evvitec.signer.api.common.protocol;

/**
 * Possible protocol identifiers. 
 */
public enum ProtocolIdentifier{

    AdminProtocol(0x11111111),
    UserProtocol(0x22222222),
    InitProtocol(0x33333333);
   
   
    private int identifier;
    private ProtocolIdentifier(int identifier){
        this.identifier = identifier;
    }
    /**
     * Returns this protocol identifier as an int.
     * @return protocol identifier as an int.
     */
    public int getIdentifier(){
        return identifier;
    }
}
