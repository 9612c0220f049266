/*
 * Builds a new DefaultProtocol for every call, each holding only the identifier passed in.
 */
package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Protocol;

public class DefaultProtocolFactory implements ProtocolFactory {
	public Protocol getProtocol(ProtocolIdentifier protocolIdentifier) {
	    return new DefaultProtocol(protocolIdentifier);
	}
}
