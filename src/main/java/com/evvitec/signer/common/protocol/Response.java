/*
 * Marks a Serializable response; toByteArray defaults to null when an implementer gives no
 * encoding.
 */
package com.evvitec.signer.common.protocol;

import java.io.IOException;
import java.io.Serializable;

/**
 * A response returned by the server.
 */
public interface Response extends Serializable {

    default byte[] toByteArray() throws IOException {
        return null;
    }
}
