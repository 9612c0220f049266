/*
 * Runs the client communication layer against a SignerStub started once for the class, and checks
 * the wire protocols directly on in-memory streams. The socket tests send an anonymous PING
 * through DefaultCommandProcesser over TCP and TLS. The TLS tests replace the JVM-wide default
 * SSLContext for their duration and always restore it in finally, because other tests in the same
 * JVM share it. The protocol tests frame a body with a protocol identifier and a length, and check
 * that truncated frames, foreign classes and oversized lengths are refused.
 */
package com.evvitec.signer.api.common.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.signer.api.common.protocol.CommandBase;
import com.evvitec.signer.api.common.protocol.DefaultProtocol;
import com.evvitec.signer.api.common.protocol.ErrorResponse;
import com.evvitec.signer.api.common.protocol.ProtocolIdentifier;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.api.user.message.AnonCommand;
import com.evvitec.signer.api.user.message.AnonCommandType;
import com.evvitec.signer.api.user.message.AnonResponse;
import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserProtocolType;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.protocol.UserProtocol;
import com.evvitec.signer.common.exceptions.ServerLogicException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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
        // The stub is closed once after all tests so that it does not outlive the test class.
        stub.close();
    }

    private static void assertPingAnswered(SocketFactory sockets) throws Exception {
        // A ping needs no login; the reply arrives as a UserResponse and is converted to
        // AnonResponse to read its error code and policy list, which must be empty for an
        // anonymous ping.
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
        // SslSocketFactory takes no context argument, so the stub's client context is set as the
        // default for this one call.
        SSLContext.setDefault(stub.clientContext());
        try {
            assertPingAnswered(new SslSocketFactory("127.0.0.1", stub.getTlsPort(), 5000, true));
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    void tlsRefusesACertificateOfAnotherHost() throws Exception {
        // a peer with a trusted certificate that names neither 127.0.0.1 nor localhost (the stand-in's signing key)
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "signer", "signer4.p12"))) {
            keys.load(in, password);
        }
        // The key and chain are copied into a fresh store that serves as both key material and
        // trust store, so the peer's certificate is trusted and only its host name can make the
        // handshake fail.
        KeyStore sign = KeyStore.getInstance("PKCS12");
        sign.load(null, null);
        sign.setKeyEntry("sign", keys.getKey("sign", password), password, keys.getCertificateChain("sign"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(sign, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(sign);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLContext previous = SSLContext.getDefault();
        SSLContext.setDefault(context);
        // Port 0 lets the system choose a free loopback port, which is read back with
        // getLocalPort.
        try (SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server side runs on its own thread because the handshake needs both ends active
            // at once; its IOException is expected once the client aborts.
            new Thread(() -> {
                try (SSLSocket peer = (SSLSocket) server.accept()) {
                    peer.startHandshake();
                } catch (IOException e) {
                    // the client refused it
                }
            }).start();
            try (Socket socket = new SslSocketFactory("127.0.0.1", server.getLocalPort(), 5000, true).getSocket()) {
                assertThrows(SSLHandshakeException.class, ((SSLSocket) socket)::startHandshake);
            }
        } finally {
            SSLContext.setDefault(previous);
        }
    }

    @Test
    void userProtocolSendsACommandWithoutPayload() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null payload must serialize so that the reading side gets an empty array back, never
        // null.
        new UserProtocol().serializeCommand(out, new UserCommand(UserProtocolType.ANONYMOUS, null));
        UserCommand command = (UserCommand) new UserProtocol().deserializeCommand(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(0, command.getPayload().length);
    }

    @Test
    void defaultProtocolRoundTripsACommand() throws Exception {
        DefaultProtocol protocol = new DefaultProtocol(ProtocolIdentifier.UserProtocol);
        CommandBase command = new CommandBase();
        command.setClientAddress("10.1.2.3");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        protocol.serializeCommand(out, command);
        byte[] frame = out.toByteArray();

        // The header is intact and only the last body byte is missing, so hasCompleteCommand must
        // check the declared length against what is available.
        assertFalse(protocol.hasCompleteCommand(new BufferedInputStream(new ByteArrayInputStream(Arrays.copyOf(frame, frame.length - 1)))));
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(frame));
        // The same stream is then read by deserializeCommand, so hasCompleteCommand must not
        // consume the frame it inspects.
        assertTrue(protocol.hasCompleteCommand(in));
        assertEquals("10.1.2.3", ((CommandBase) protocol.deserializeCommand(in)).getClientAddress());

        out.reset();
        // A server-side exception travels inside an ErrorResponse, and its message must survive
        // the round trip.
        protocol.serializeResponse(out, new ErrorResponse(new ServerLogicException("no such key")));
        ErrorResponse error = (ErrorResponse) protocol.deserializeResponse(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("no such key", error.getException().getMessage());
    }

    @Test
    void defaultProtocolReadsOnlyItsOwnClassesAndLengths() throws Exception {
        DefaultProtocol protocol = new DefaultProtocol(ProtocolIdentifier.UserProtocol);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream objects = new ObjectOutputStream(body)) {
            objects.writeObject(new HashMap<String, String>());
        }
        // The frame is well formed, but its body holds a HashMap, which deserializeCommand must
        // refuse with InvalidClassException.
        assertThrows(InvalidClassException.class, () -> protocol.deserializeCommand(frame(body.size(), body.toByteArray())));
        // a length far beyond the bytes that follow
        assertThrows(IOException.class, () -> protocol.deserializeResponse(frame(Integer.MAX_VALUE, body.toByteArray())));
    }

    /**
     * Builds a frame by hand: the protocol identifier and the declared length as big-endian ints,
     * then the body, so a test can declare a length that differs from the body's.
     */
    private static InputStream frame(int length, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeInt(ProtocolIdentifier.UserProtocol.getIdentifier());
        out.writeInt(length);
        out.write(body);
        return new ByteArrayInputStream(frame.toByteArray());
    }
}
