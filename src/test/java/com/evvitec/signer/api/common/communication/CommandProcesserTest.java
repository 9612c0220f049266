package com.evvitec.signer.api.common.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.signer.api.common.protocol.CommandBase;
import com.evvitec.signer.api.common.protocol.DefaultProtocol;
import com.evvitec.signer.api.common.protocol.ProtocolIdentifier;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.api.user.message.AnonCommand;
import com.evvitec.signer.api.user.message.AnonCommandType;
import com.evvitec.signer.api.user.message.AnonResponse;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.protocol.UserProtocol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import signerstub.SignerStub;

class CommandProcesserTest {

    private static SignerStub stub;

    @BeforeAll
    static void start() throws Exception {
        stub = new SignerStub(Paths.get("stubs", "signer"), 0, 0, 0);
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
    }

    private static void assertPingAnswered(SocketFactory sockets) throws Exception {
        CommandProcessor processor = new DefaultCommandProcesser(new UserProtocol(), sockets);
        UserResponse reply = (UserResponse) processor.processCommand(new AnonCommand(AnonCommandType.PING, 1));
        AnonResponse ping = AnonResponse.fromUserResponse(reply);
        assertEquals(UserErrorCodes.OK, ping.getUserErrorCode());
        assertTrue(ping.getPolicyEntries().isEmpty());
    }

    @Test
    void pingOverTcp() throws Exception {
        assertPingAnswered(new TcpSocketFactory("127.0.0.1", stub.getTcpPort(), 5000, true));
    }

    @Test
    void pingOverTls() throws Exception {
        SSLContext previous = SSLContext.getDefault();
        SSLContext.setDefault(stub.clientContext());
        try {
            assertPingAnswered(new SslSocketFactory("127.0.0.1", stub.getTlsPort(), 5000, true));
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    void defaultProtocolRoundTripsACommand() throws Exception {
        DefaultProtocol protocol = new DefaultProtocol(ProtocolIdentifier.UserProtocol);
        CommandBase command = new CommandBase();
        command.setClientAddress("10.1.2.3");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        protocol.serializeCommand(out, command);
        byte[] frame = out.toByteArray();

        assertFalse(protocol.hasCompleteCommand(new BufferedInputStream(new ByteArrayInputStream(Arrays.copyOf(frame, frame.length - 1)))));
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(frame));
        assertTrue(protocol.hasCompleteCommand(in));
        assertEquals("10.1.2.3", ((CommandBase) protocol.deserializeCommand(in)).getClientAddress());
    }
}
