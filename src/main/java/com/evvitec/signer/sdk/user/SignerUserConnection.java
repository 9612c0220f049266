/*
 * Holds one user's session with the server. logon derives the SRP shared secret from the N and g
 * given at construction, and keeps it as keyState together with the server's sessionId. Every
 * later call except connect and ping goes through execute. execute refuses to run without
 * keyState, prepends a COMMAND_ID TLV, encrypts, sends the frame through send, verifies the reply
 * and strips its RETURN_CODE. ctk, set beforehand through setCtk, decides how escalate packs the
 * OTP. logoff clears keyState and sessionId, so logon is needed again before any encrypted
 * command.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.signer.api.common.authenticator.RSAKeyWithIdSimple;
import com.evvitec.signer.api.common.types.SrpType;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.api.user.message.AnonCommand;
import com.evvitec.signer.api.user.message.AnonCommandType;
import com.evvitec.signer.api.user.message.AnonResponse;
import com.evvitec.signer.api.user.message.MainCommand;
import com.evvitec.signer.api.user.message.MainResponse;
import com.evvitec.signer.api.user.message.SRPCommand;
import com.evvitec.signer.api.user.message.SRPResponse;
import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserCommandType;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.protocol.UserProtocol;
import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.sdk.user.crypto.ClientSrp;
import com.evvitec.signer.sdk.user.crypto.CryptoUtils;
import com.evvitec.signer.sdk.user.crypto.DecryptFailedException;
import com.evvitec.signer.sdk.user.crypto.KeyStateHandler;
import com.evvitec.signer.sdk.user.crypto.UserProtocolCommandTag;
import com.evvitec.signer.sdk.user.crypto.UserProtocolResponseTag;
import com.evvitec.signer.sdk.user.utils.AuthenticationToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Connection of one user to the Signer 4 server. Each command frame, as UserProtocol writes it, is
 * POSTed to the http(s) URL of the forwarder and the response frame is read from the body.
 * logon runs SRP-6a; the first encrypted command (noop) confirms the key. Encrypted commands carry
 * inner TLVs (u16 tag, int32 length, value) protected by KeyStateHandler.
 */
public class SignerUserConnection {

    /**
     * logon picks one value. The initial-password flag is checked before the must-change flag, so
     * a reply with both set gives LOGGED_IN_WITH_INITIAL_PASSWORD.
     */
    public enum LoginStatus {
        LOGGED_IN_AND_READY,
        LOGGED_IN_MUST_CHANGE_PASSWORD,
        LOGGED_IN_WITH_INITIAL_PASSWORD
    }

    /**
     * Protocol version written into both AnonCommand and MainCommand frames.
     */
    private static final int VERSION = 1;

    private final URL url;
    /**
     * SRP group parameters, held as passed in; logon and sign each build a fresh ClientSrp from
     * them.
     */
    private final byte[] N;
    private final byte[] g;
    private final UserProtocol protocol = new UserProtocol();
    /**
     * Null before logon and after logoff; execute checks it first, so it doubles as the logged-in
     * flag.
     */
    private KeyStateHandler keyState;
    /**
     * Session id from the SRP reply, sent in every MainCommand; 0 when not logged in.
     */
    private long sessionId;
    /**
     * Null unless setCtk was called with a value; escalate then writes the OTP bytes without RSA
     * encryption.
     */
    private byte[] ctk;

    public SignerUserConnection(String url, byte[] N, byte[] g) throws MalformedURLException {
        this.url = new URL(url);
        if (!"http".equals(this.url.getProtocol()) && !"https".equals(this.url.getProtocol())) {
            throw new MalformedURLException("Only http and https are supported: " + url);
        }
        this.N = N;
        this.g = g;
    }

    /**
     * Checks that the server can be reached.
     */
    public void connect() throws IOException {
        // Opens and closes a connection without sending a request, so only reachability is tested,
        // not the protocol.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();
        connection.disconnect();
    }

    public void ping() throws IOException, SignerUserException {
        // Anonymous, so it works before logon; a non-OK code is thrown with session id 0, since no
        // session exists yet.
        AnonResponse response = AnonResponse.fromUserResponse(send(new AnonCommand(AnonCommandType.PING, VERSION)));
        if (response.getUserErrorCode() != UserErrorCodes.OK) {
            throw new SignerUserException(response.getUserErrorCode(), 0);
        }
    }

    public LoginStatus logon(String user, String password) throws IOException, SignerUserException, ClientSrp.SrpException {
        ClientSrp srp = new ClientSrp(N, g);
        // Step one yields the private value a and the public value A; only A goes to the server.
        ClientSrp.SrpStep1Result step1 = srp.doClientSideSrp();
        SRPResponse response = SRPResponse.fromUserResponse(
                send(new SRPCommand(user, step1.getBigA(), SrpType.SHA256_PASSWORD.getVersionValue())));
        if (response.getUserErrorCode() != UserErrorCodes.OK) {
            throw new SignerUserException(response.getUserErrorCode(), response.getSessionId());
        }
        // With SHA1_USERNAME_PASSWORD the hash also covers the user name, through
        // create33PasswordHash; every other type hashes the password alone.
        byte[] passwordHash = response.getSrpType() == SrpType.SHA1_USERNAME_PASSWORD
                ? srp.create33PasswordHash(user, password.toCharArray())
                : srp.createPasswordHash(password.toCharArray());
        // K combines a, A, the server's B, the salt and the password hash; a wrong password does
        // not fail here.
        byte[] K = srp.getClientSideSecret(user, step1.getLittleA(), step1.getBigA(), response.getB(),
                response.getSalt(), passwordHash);
        // KeyStateHandler changes the array it holds, and K is ClientSrp's own
        keyState = new KeyStateHandler(K.clone());
        // Both fields are assigned only after key derivation succeeded, so a logon that throws
        // leaves the previous session fields as they were.
        sessionId = response.getSessionId();

        if (response.getInitialPasswordState()) {
            return LoginStatus.LOGGED_IN_WITH_INITIAL_PASSWORD;
        }
        if (response.getMustChangePassword()) {
            return LoginStatus.LOGGED_IN_MUST_CHANGE_PASSWORD;
        }
        return LoginStatus.LOGGED_IN_AND_READY;
    }

    public void noop() throws IOException, SignerUserException, DecryptFailedException {
        // Sends only the COMMAND_ID TLV; returning normally means the server accepted the
        // encrypted command and its reply verified.
        execute(UserCommandType.NOOP, new byte[0]);
    }

    public List<PolicyEntry> getPolicies() throws IOException, SignerUserException, DecryptFailedException {
        // GET_KEYS answers with POLICY_LIST, whose value starts with an int32 count followed by
        // that many entries for AnonResponse.readPolicyEntries.
        byte[] list = value(execute(UserCommandType.GET_KEYS, new byte[0]), UserProtocolResponseTag.POLICY_LIST);
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(list));
        try {
            return AnonResponse.readPolicyEntries(input, input.readInt());
        } catch (IOException e) {
            // A truncated list shows up as EOFException and is reported, with the session id, as
            // DeserialisationException.
            throw new DeserialisationException(sessionId, "Malformed policy list: " + e.getMessage());
        }
    }

    public List<AuthenticationToken> getTokens() throws IOException, SignerUserException, DecryptFailedException {
        List<Tlv> response = execute(UserCommandType.LIST_TOKENS, new byte[0]);
        // Both values are themselves TLV sequences; their inner tags are ignored and entries pair
        // up by position.
        List<Tlv> types = readTlvs(value(response, UserProtocolResponseTag.TOKEN_TYPES_LIST));
        List<Tlv> serials = readTlvs(value(response, UserProtocolResponseTag.TOKEN_SERIAL_LIST));
        List<AuthenticationToken> tokens = new ArrayList<AuthenticationToken>();
        // The count comes from types, so a shorter serial list throws IndexOutOfBoundsException
        // and surplus serials are dropped; 2 types with 3 serials give 2 tokens.
        for (int i = 0; i < types.size(); i++) {
            tokens.add(new AuthenticationToken(utf8(types.get(i).value), utf8(serials.get(i).value)));
        }
        return tokens;
    }

    /**
     * The CTK (an RSAKeyWithIdSimple encoding) under which escalate encrypts the credentials.
     */
    public void setCtk(byte[] ctk) {
        // Held as given and parsed only on the next escalate; passing null goes back to sending
        // the OTP without RSA encryption.
        this.ctk = ctk;
    }

    public AuthenticationChallenge getChallenge(AuthenticationToken token) throws IOException, SignerUserException {
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
        // Identifies the token exactly as escalate does: type and serial as UTF-8 TLVs.
        writeTlv(tlvs, UserProtocolCommandTag.TOKEN_TYPE, token.getTokenType().getBytes(StandardCharsets.UTF_8));
        writeTlv(tlvs, UserProtocolCommandTag.TOKEN_SERIAL, token.getSerial().getBytes(StandardCharsets.UTF_8));
        try {
            List<Tlv> response = execute(UserCommandType.GET_CHALLENGE, tlvs.toByteArray());
            return new AuthenticationSMSChallenge(utf8(value(response, UserProtocolResponseTag.AUTHENTICATION_CHALLENGE_ID)));
        } catch (DecryptFailedException e) {
            throw new DeserialisationException(sessionId, "Response not verified: " + e.getMessage());
        }
    }

    public void escalate(String otp, AuthenticationToken token) throws IOException, SignerUserException, DecryptFailedException {
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
        writeTlv(tlvs, UserProtocolCommandTag.TOKEN_TYPE, token.getTokenType().getBytes(StandardCharsets.UTF_8));
        writeTlv(tlvs, UserProtocolCommandTag.TOKEN_SERIAL, token.getSerial().getBytes(StandardCharsets.UTF_8));
        // The OTP goes out as UTF-8 bytes, either as they are or RSA-encrypted under the CTK.
        byte[] credentials = otp.getBytes(StandardCharsets.UTF_8);
        if (ctk == null) {
            writeTlv(tlvs, UserProtocolCommandTag.TOKEN_CREDENTIALS, credentials);
        } else {
            RSAKeyWithIdSimple key;
            try {
                // Any failure in parsing the CTK, building the RSA key or encrypting becomes one
                // GENERAL_ERROR carrying the cause.
                key = new RSAKeyWithIdSimple(ctk);
                PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
                credentials = CryptoUtils.rsaEncrypt(credentials, publicKey);
            } catch (Exception e) {
                throw new SignerUserException(UserErrorCodes.GENERAL_ERROR, sessionId, "Cannot encrypt under the CTK", e);
            }
            writeTlv(tlvs, UserProtocolCommandTag.TOKEN_CREDENTIALS, credentials);
            // Identifies the CTK used, as 4 big-endian bytes, so id 258 becomes 00 00 01 02.
            writeTlv(tlvs, UserProtocolCommandTag.AUTHENTICATOR_CTK_ID, ByteBuffer.allocate(4).putInt(key.getId()).array());
        }
        execute(UserCommandType.ESCALATE, tlvs.toByteArray());
    }

    public byte[] sign(KeyEntry key, char[] keyPassword, SignerSignature signature) throws IOException, SignerUserException, DecryptFailedException {
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
        // Key id as 8 big-endian bytes, the signature flag as a single byte 1, then the data the
        // signature encodes for this key.
        writeTlv(tlvs, UserProtocolCommandTag.KEY_ID, ByteBuffer.allocate(8).putLong(key.keyId).array());
        writeTlv(tlvs, UserProtocolCommandTag.IS_SIGNATURE, new byte[] {1});
        writeTlv(tlvs, UserProtocolCommandTag.SIGNATURE_DATA, signature.getEncodedSignatureData(key));
        // A null keyPassword sends no password-derived key TLV at all.
        if (keyPassword != null) {
            writeTlv(tlvs, UserProtocolCommandTag.SHA256_PASSWORD_DERIVED_KEY, new ClientSrp(N, g).createPasswordDerivedKey(keyPassword));
        }
        // The signature bytes are the value of the first SIGNATURE TLV in the reply.
        return value(execute(UserCommandType.DO_OPERATION, tlvs.toByteArray()), UserProtocolResponseTag.SIGNATURE);
    }

    /**
     * Ends the login; failures are ignored, the login ends on this side anyway.
     */
    public void logoff() {
        try {
            // LOGOFF is sent only while a session exists, so a second logoff sends nothing.
            if (keyState != null) {
                execute(UserCommandType.LOGOFF, new byte[0]);
            }
        } catch (Exception e) {
            // best effort
        } finally {
            // Cleared in finally, so even a failed LOGOFF leaves this side logged out, and execute
            // refuses further commands.
            keyState = null;
            sessionId = 0;
        }
    }

    private static final class Tlv {
        final short tag;
        final byte[] value;

        Tlv(short tag, byte[] value) {
            this.tag = tag;
            this.value = value;
        }
    }

    /**
     * Sends one encrypted command and returns the TLVs of the reply after its RETURN_CODE, which must be OK.
     */
    private List<Tlv> execute(UserCommandType type, byte[] tlvs) throws IOException, SignerUserException, DecryptFailedException {
        if (keyState == null) {
            // Checked before any network traffic, with session id 0 since nothing is logged in.
            throw new SignerUserException(UserErrorCodes.NOT_LOGGED_IN, 0);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // COMMAND_ID comes first as one byte. The caller's bytes are appended unchanged, so they
        // must already be TLVs written by writeTlv.
        writeTlv(content, UserProtocolCommandTag.COMMAND_ID, new byte[] {type.getCommandIdentifierAsByte()});
        content.write(tlvs);
        MainResponse response = MainResponse.fromUserResponse(
                send(new MainCommand(sessionId, keyState.encryptCommand(content.toByteArray()), VERSION)));
        // The outer error code comes from the unencrypted frame and is checked before any
        // decryption is tried.
        if (response.getUserErrorCode() != UserErrorCodes.OK) {
            throw new SignerUserException(response.getUserErrorCode(), sessionId);
        }
        // A DecryptFailedException from getVerifiedResponse propagates to the caller.
        List<Tlv> result = readTlvs(keyState.getVerifiedResponse(response.getEncryptedContent()));
        // The first TLV must be RETURN_CODE with exactly 4 bytes; an empty reply or a wrong
        // leading tag counts as malformed, not as an error code.
        if (result.isEmpty() || result.get(0).tag != UserProtocolResponseTag.RETURN_CODE.getValue()
                || result.get(0).value.length != 4) {
            throw new DeserialisationException(sessionId, "Response does not start with a return code");
        }
        // Read as a big-endian int32 and mapped through UserErrorCodes.valueOf.
        UserErrorCodes code = UserErrorCodes.valueOf(ByteBuffer.wrap(result.get(0).value).getInt());
        if (code != UserErrorCodes.OK) {
            throw new SignerUserException(code, sessionId);
        }
        return result.subList(1, result.size());
    }

    private UserResponse send(UserCommand command) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            // Serialisation errors are rethrown as IOException, so callers of send deal with I/O
            // failures only.
            protocol.serializeCommand(frame, command);
        } catch (SignerException e) {
            throw new IOException("Cannot serialise the command", e);
        }
        // A new connection per frame; nothing is kept between requests, the session lives in
        // sessionId and keyState.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // Fixed-length mode sends frame.size() as Content-Length instead of chunking, and requires
        // exactly that many bytes to be written.
        connection.setFixedLengthStreamingMode(frame.size());
        try (OutputStream out = connection.getOutputStream()) {
            frame.writeTo(out);
        }
        // Any status other than 200 fails before the body is read; protocol error codes are read
        // only from a 200 body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("Server answered HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            // The cast expects the protocol to yield a UserResponse; anything else throws
            // ClassCastException.
            return (UserResponse) protocol.deserializeResponse(in);
        }
    }

    /**
     * Parses records until the data ends; empty data gives an empty list. Example: 00 01 00 00 00
     * 02 AA BB gives tag 1 with value AA BB, while a length of 3 there exceeds the 2 bytes left
     * and is rejected.
     */
    private List<Tlv> readTlvs(byte[] data) throws DeserialisationException {
        List<Tlv> tlvs = new ArrayList<Tlv>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.hasRemaining()) {
            // Peeks at the length without moving the position; fewer than 6 bytes left means no
            // full header, marked by -1.
            int length = buffer.remaining() < 6 ? -1 : buffer.getInt(buffer.position() + 2);
            // A negative length, with its high bit set, or one longer than the bytes after the
            // header is rejected before any allocation.
            if (length < 0 || length > buffer.remaining() - 6) {
                throw new DeserialisationException(sessionId, "Malformed TLV in response");
            }
            short tag = buffer.getShort();
            buffer.getInt();
            byte[] value = new byte[length];
            buffer.get(value);
            tlvs.add(new Tlv(tag, value));
        }
        return tlvs;
    }

    /**
     * The first TLV with the tag wins; later duplicates are ignored, and a missing tag is an
     * error.
     */
    private byte[] value(List<Tlv> tlvs, UserProtocolResponseTag tag) throws DeserialisationException {
        for (Tlv tlv : tlvs) {
            if (tlv.tag == tag.getValue()) {
                return tlv.value;
            }
        }
        throw new DeserialisationException(sessionId, "Response lacks " + tag);
    }

    /**
     * DataOutputStream buffers nothing, so the bytes are in out on return. Example: tag 5 with
     * value {7} gives 00 05 00 00 00 01 07.
     */
    private static void writeTlv(ByteArrayOutputStream out, UserProtocolCommandTag tag, byte[] value) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeShort(tag.getValue());
        data.writeInt(value.length);
        data.write(value);
    }

    private static String utf8(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }
}
