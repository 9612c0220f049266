/*
 * Base for serializable commands, carrying only a client address string that stays null until it
 * is set.
 */
package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Command;

/**
 * Base class for implementation of command objects.
 */
public class CommandBase implements Command {
    
    /**
     * Fixed so that serialized commands stay readable across builds.
     */
    private static final long serialVersionUID = -2330233253413131974L;
    private String address;

    public String getClientAddress() {
        return address;
    }
    
    public void setClientAddress(String address) {
        this.address = address;
    }
    
}
