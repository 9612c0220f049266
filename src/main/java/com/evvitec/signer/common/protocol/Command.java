/*
 * Marks a Serializable command; getCommandType and toByteArray default to null, so callers must
 * handle null when an implementer overrides neither.
 */
package com.evvitec.signer.common.protocol;

import java.io.IOException;
import java.io.Serializable;

/**
 * A command sent to the server. The defaults serve implementers that carry no wire form of their own.
 */
public interface Command extends Serializable {

    default Object getCommandType() {
        return null;
    }

    default byte[] toByteArray() throws IOException {
        return null;
    }
}
