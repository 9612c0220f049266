/*
 * Stand-in for the user-protocol side of the Signer 4 server, which we don't have (SignerStub puts it
 * on the network). It answers every frame from the request and its own state: SRP-6a (SHA-256) log-on
 * against stored salts and verifiers, the AES-256 session with sequence numbers and MACs, the policy
 * with its RSA key, SMS / Vasco-OTP-Time / OATH-TOTP tokens (RFC 6238; TOTP credentials RSA-encrypted
 * under the CTK), escalation of the session level, raw RSA for DO_OPERATION, and log-off.
 * SMS codes are "sent" as a log line on standard output and kept for smsCode(serial).
 */
package signerstub;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Signer4Service {

    // inner TLV tags (request and response)
    private static final int SEQUENCE_NUMBER = 0x0001, COMMAND_ID = 0x0002, RETURN_CODE = 0x0002, SESSION_AUTH_LEVEL = 0x0003;
    private static final int KEY_ID = 0x0010, IS_SIGNATURE = 0x0020, SIGNATURE_DATA = 0x0021, SIGNATURE = 0x0010;
    private static final int TOKEN_TYPE = 0x0200, TOKEN_SERIAL = 0x0201, AUTHENTICATOR_CTK_ID = 0x0202, TOKEN_CREDENTIALS = 0x0203;
    private static final int TOKEN_TYPES_LIST = 0x0030, TOKEN_SERIAL_LIST = 0x0031, AUTHENTICATION_CHALLENGE_ID = 0x0032, POLICY_LIST = 0x0080;

    private static final HexFormat HEX = HexFormat.of();

    private final UserProtocol protocol = new UserProtocol();
    private final SecureRandom random = new SecureRandom();
    private final BigInteger N, g, k;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, byte[]> tokenSecrets = new HashMap<>();
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final PolicyEntry policy = new PolicyEntry();
    private final RSAPrivateKey signingKey;
    private final PrivateKey ctkKey;
    private final int ctkId;

    private static class User {
        String name;
        SrpType srpType;
        byte[] salt;
        BigInteger verifier;
        int passwordState;
        Map<String, String> tokens = new LinkedHashMap<>(); // serial -> type
    }

    public Signer4Service(Properties props, KeyStore keys, char[] password) throws GeneralSecurityException {
        byte[] nBytes = HEX.parseHex(props.getProperty("srp.N"));
        byte[] gBytes = HEX.parseHex(props.getProperty("srp.g"));
        N = new BigInteger(1, nBytes);
        g = new BigInteger(1, gBytes);
        k = new BigInteger(1, sha256(nBytes, gBytes));
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".salt")) {
                User user = new User();
                user.name = key.substring(5, key.length() - 5);
                String prefix = "user." + user.name + ".";
                user.srpType = SrpType.fromVersionValue(Integer.parseInt(props.getProperty(prefix + "srpType")));
                user.salt = HEX.parseHex(props.getProperty(prefix + "salt"));
                user.verifier = new BigInteger(1, HEX.parseHex(props.getProperty(prefix + "verifier")));
                user.passwordState = Integer.parseInt(props.getProperty(prefix + "passwordState", "0"));
                for (String token : props.getProperty(prefix + "tokens", "").trim().split("\\s+")) {
                    int colon = token.lastIndexOf(':');
                    user.tokens.put(token.substring(colon + 1), token.substring(0, colon));
                }
                users.put(user.name, user);
            } else if (key.startsWith("token.") && key.endsWith(".secret")) {
                tokenSecrets.put(key.substring(6, key.length() - 7), HEX.parseHex(props.getProperty(key)));
            }
        }
        signingKey = (RSAPrivateKey) keys.getKey("sign", password);
        ctkKey = (PrivateKey) keys.getKey("ctk", password);
        ctkId = Integer.parseInt(props.getProperty("ctk.id"));

        X509Certificate certificate = (X509Certificate) keys.getCertificate("sign");
        KeyEntry key = new KeyEntry();
        key.certificateBytes = certificate.getEncoded();
        key.displayText = props.getProperty("key.displayText");
        key.keyId = Long.parseLong(props.getProperty("key.id"));
        key.optionalExpiredDate = 0;
        key.publicKey = certificate.getPublicKey().getEncoded();
        policy.id = Long.parseLong(props.getProperty("policy.id"));
        policy.name = props.getProperty("policy.name");
        policy.authLevel = AuthenticationLevel.TWO_FACTOR;
        policy.keyLevel = KeyLevel.STANDARD;
        policy.canSign = true;
        policy.canDecrypt = false;
        policy.enabled = true;
        policy.keys = List.of(key);
    }

    /** The last SMS code "sent" for the token with this serial, or null. */
    public String smsCode(String serial) {
        return smsCodes.get(serial);
    }

    /** The RFC 6238 code a time-based token with this serial shows now. */
    public String currentTotp(String serial) throws GeneralSecurityException {
        return totp(tokenSecrets.get(serial), System.currentTimeMillis() / 30000);
    }

    public int sessionCount() {
        return sessions.size();
    }

    /**
     * Reads one command frame and returns the response frame.
     */
    public byte[] handle(InputStream in, String clientAddress) throws IOException {
        UserCommand command = (UserCommand) protocol.deserializeCommand(in);
        command.setClientAddress(clientAddress);
        UserResponse response;
        switch (command.getCommandType()) {
            case SRP:
                response = logon(SRPCommand.fromUserCommand(command));
                break;
            case ANONYMOUS:
                response = anonymous(AnonCommand.fromUserCommand(command));
                break;
            default:
                response = authenticated(MainCommand.fromUserCommand(command));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            protocol.serializeResponse(out, response);
        } catch (SignerException e) {
            throw new IOException(e);
        }
        return out.toByteArray();
    }

    private UserResponse anonymous(AnonCommand command) {
        AnonCommandType type = AnonCommandType.findByCommandIdentifier((byte) command.getCommand());
        if (type == AnonCommandType.PING) {
            return new AnonResponse(UserErrorCodes.OK);
        } else if (type == AnonCommandType.GET_KEYS) {
            return users.containsKey(command.getUsername()) ? new AnonResponse(UserErrorCodes.OK, List.of(policy))
                    : new AnonResponse(UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN);
        }
        return new AnonResponse(UserErrorCodes.UNEXPECTED_COMMAND_PARAMETER);
    }

    private UserResponse logon(SRPCommand command) {
        User user = users.get(command.getUsername());
        if (user == null) {
            return new SRPResponse(UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN);
        }
        if (user.srpType.getVersionValue() > command.getVersion()) {
            return new SRPResponse(UserErrorCodes.UNEXPECTED_COMMAND_PARAMETER);
        }
        BigInteger A = new BigInteger(1, command.getA());
        if (A.mod(N).signum() == 0) {
            return new SRPResponse(UserErrorCodes.MALFORMED_COMMAND_PARAMETER);
        }
        // SRP-6a host side: B = k*v + g^b, u = H(A || B), S = (A * v^u)^b, K = H(S)
        BigInteger b = new BigInteger(256, random);
        byte[] B = k.multiply(user.verifier).add(g.modPow(b, N)).mod(N).toByteArray();
        BigInteger u = new BigInteger(1, sha256(command.getA(), B));
        BigInteger S = A.multiply(user.verifier.modPow(u, N)).mod(N).modPow(b, N);
        long sessionId;
        do {
            sessionId = random.nextLong();
        } while (sessionId == 0 || sessions.containsKey(sessionId));
        sessions.put(sessionId, new Session(user, sha256(S.toByteArray())));
        return new SRPResponse(sessionId, B, user.salt, (user.passwordState & 1) != 0, (user.passwordState & 2) != 0,
                user.srpType.getVersionValue(), true);
    }

    private UserResponse authenticated(MainCommand command) {
        long sessionId = command.getSessionId();
        Session session = sessions.get(sessionId);
        if (session == null) {
            return new MainResponse(UserErrorCodes.AUTHENTICATION_FAILED_FORCED_LOGOFF);
        }
        synchronized (session) {
            Map<Integer, byte[]> request;
            try {
                request = readTlvs(session.open(command.getEncryptedContent()));
            } catch (GeneralSecurityException | IOException e) {
                // wrong key (e.g. a wrong password at log-on), bad MAC or sequence: the login is dropped
                sessions.remove(sessionId);
                return new MainResponse(UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            UserErrorCodes code;
            try {
                code = execute(sessionId, session, request, new DataOutputStream(reply));
            } catch (IOException | RuntimeException | GeneralSecurityException e) {
                code = UserErrorCodes.MALFORMED_COMMAND_PARAMETER;
                reply.reset();
            }
            if (code != UserErrorCodes.OK) {
                reply.reset();
            }
            return new MainResponse(session.seal(code, reply.toByteArray()), MainResponse.VERSION_CURRENT);
        }
    }

    private UserErrorCodes execute(long sessionId, Session session, Map<Integer, byte[]> request, DataOutputStream out)
            throws IOException, GeneralSecurityException {
        UserCommandType type = UserCommandType.findByCommandIdentifier(request.get(COMMAND_ID)[0]);
        if (type == null) {
            return UserErrorCodes.UNEXPECTED_COMMAND_PARAMETER;
        }
        switch (type) {
            case NOOP:
                writeTlv(out, SESSION_AUTH_LEVEL, new byte[] {session.level.getNetworkByte()});
                return UserErrorCodes.OK;
            case LOGOFF:
                sessions.remove(sessionId);
                return UserErrorCodes.OK;
            case GET_KEYS: {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(list);
                data.writeInt(1);
                AnonResponse.writePolicyEntries(data, List.of(policy));
                writeTlv(out, POLICY_LIST, list.toByteArray());
                return UserErrorCodes.OK;
            }
            case LIST_TOKENS: {
                ByteArrayOutputStream types = new ByteArrayOutputStream();
                ByteArrayOutputStream serials = new ByteArrayOutputStream();
                for (Map.Entry<String, String> token : session.user.tokens.entrySet()) {
                    writeTlv(new DataOutputStream(types), TOKEN_TYPES_LIST, utf8(token.getValue()));
                    writeTlv(new DataOutputStream(serials), TOKEN_SERIAL_LIST, utf8(token.getKey()));
                }
                writeTlv(out, TOKEN_TYPES_LIST, types.toByteArray());
                writeTlv(out, TOKEN_SERIAL_LIST, serials.toByteArray());
                return UserErrorCodes.OK;
            }
            case GET_CHALLENGE: {
                String serial = string(request.get(TOKEN_SERIAL));
                if (!"SMS".equals(tokenType(session, request))) {
                    return UserErrorCodes.UNEXPECTED_COMMAND_PARAMETER;
                }
                String challengeId = HEX.formatHex(bytes(4));
                String code = String.format("%06d", random.nextInt(1000000));
                session.smsCode = code;
                smsCodes.put(serial, code);
                System.out.println("signer stub: SMS to " + session.user.name + " (" + serial + "): challenge " + challengeId
                        + " code " + code);
                writeTlv(out, AUTHENTICATION_CHALLENGE_ID, utf8(challengeId));
                return UserErrorCodes.OK;
            }
            case ESCALATE:
                return escalate(session, request, out);
            case DO_OPERATION:
                return sign(session, request, out);
            default:
                return UserErrorCodes.COMMAND_DISABLED;
        }
    }

    private UserErrorCodes escalate(Session session, Map<Integer, byte[]> request, DataOutputStream out)
            throws IOException, GeneralSecurityException {
        String type = tokenType(session, request);
        byte[] credentials = request.get(TOKEN_CREDENTIALS);
        byte[] ctk = request.get(AUTHENTICATOR_CTK_ID);
        if (ctk != null) {
            if (ByteBuffer.wrap(ctk).getInt() != ctkId) {
                return UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN;
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, ctkKey);
            credentials = rsa.doFinal(credentials);
        } else if ("OATH-TOTP".equals(type)) {
            return UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN;
        }
        String otp = string(credentials);
        boolean valid;
        if ("SMS".equals(type)) {
            valid = otp.equals(session.smsCode);
            session.smsCode = valid ? null : session.smsCode;
        } else {
            byte[] secret = tokenSecrets.get(string(request.get(TOKEN_SERIAL)));
            long step = System.currentTimeMillis() / 30000;
            valid = otp.equals(totp(secret, step)) || otp.equals(totp(secret, step - 1)) || otp.equals(totp(secret, step + 1));
        }
        if (!valid) {
            return UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN;
        }
        session.level = AuthenticationLevel.TWO_FACTOR;
        writeTlv(out, SESSION_AUTH_LEVEL, new byte[] {session.level.getNetworkByte()});
        return UserErrorCodes.OK;
    }

    private UserErrorCodes sign(Session session, Map<Integer, byte[]> request, DataOutputStream out) throws IOException {
        KeyEntry key = policy.keys.get(0);
        if (ByteBuffer.wrap(request.get(KEY_ID)).getLong() != key.keyId) {
            return UserErrorCodes.PRIVILEGE_NOT_FOUND;
        }
        if (request.get(IS_SIGNATURE)[0] != 1 || session.level.getNetworkByte() < policy.authLevel.getNetworkByte()) {
            return UserErrorCodes.INSUFFICIENT_PRIVILEGES;
        }
        BigInteger n = signingKey.getModulus();
        BigInteger m = new BigInteger(1, request.get(SIGNATURE_DATA));
        if (m.compareTo(n) >= 0) {
            return UserErrorCodes.MALFORMED_COMMAND_PARAMETER;
        }
        writeTlv(out, SIGNATURE, raw(signingKey, m));
        return UserErrorCodes.OK;
    }

    /** The raw RSA private operation, left-padded to the modulus length. */
    static byte[] raw(RSAPrivateKey key, BigInteger m) {
        BigInteger n = key.getModulus();
        byte[] s = m.modPow(key.getPrivateExponent(), n).toByteArray();
        int length = (n.bitLength() + 7) / 8;
        byte[] signature = new byte[length];
        int copy = Math.min(s.length, length);
        System.arraycopy(s, s.length - copy, signature, length - copy, copy);
        return signature;
    }

    /** The type of the session user's token named by TOKEN_SERIAL, checked against TOKEN_TYPE. */
    private String tokenType(Session session, Map<Integer, byte[]> request) throws IOException {
        String type = session.user.tokens.get(string(request.get(TOKEN_SERIAL)));
        if (type == null || !type.equalsIgnoreCase(string(request.get(TOKEN_TYPE)))) {
            throw new IOException("no such token");
        }
        return type;
    }

    static String totp(byte[] secret, long step) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = h[h.length - 1] & 0x0f;
        int binary = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8)
                | (h[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    /**
     * One login: the SRP key, the next expected sequence number and the reached level.
     */
    private class Session {
        final User user;
        final byte[] encKey;
        final byte[] macKey;
        int sequence = 0;
        AuthenticationLevel level = AuthenticationLevel.ONE_FACTOR;
        String smsCode;

        Session(User user, byte[] K) {
            this.user = user;
            byte[] zeros = new byte[32];
            byte[] ones = new byte[32];
            Arrays.fill(ones, (byte) 1);
            encKey = sha256(K, zeros);
            macKey = sha256(K, ones);
        }

        /** Decrypts, checks the MAC and the sequence number, and returns the TLVs after the sequence number. */
        byte[] open(byte[] content) throws GeneralSecurityException {
            byte[] plain = aes(Cipher.DECRYPT_MODE, encKey, content);
            if (plain.length < 26) {
                throw new GeneralSecurityException("content too short");
            }
            byte[] body = Arrays.copyOf(plain, plain.length - 16);
            if (!MessageDigest.isEqual(mac(body), Arrays.copyOfRange(plain, body.length, plain.length))) {
                throw new GeneralSecurityException("MAC failed");
            }
            ByteBuffer head = ByteBuffer.wrap(body);
            if (head.getShort() != SEQUENCE_NUMBER || head.getInt() != 4 || head.getInt() != sequence) {
                throw new GeneralSecurityException("wrong sequence number");
            }
            return Arrays.copyOfRange(body, 10, body.length);
        }

        byte[] seal(UserErrorCodes code, byte[] tlvs) {
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(body);
                writeTlv(out, SEQUENCE_NUMBER, ByteBuffer.allocate(4).putInt(sequence + 1).array());
                writeTlv(out, RETURN_CODE, ByteBuffer.allocate(4).putInt(code.getErrorCode()).array());
                out.write(tlvs);
                out.write(mac(body.toByteArray()));
                sequence += 2;
                return aes(Cipher.ENCRYPT_MODE, encKey, body.toByteArray());
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The last 16 bytes of AES-256-CBC under the MAC key, zero IV, PKCS#5 padding. */
        private byte[] mac(byte[] data) throws GeneralSecurityException {
            byte[] c = aes(Cipher.ENCRYPT_MODE, macKey, data);
            return Arrays.copyOfRange(c, c.length - 16, c.length);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    private static Map<Integer, byte[]> readTlvs(byte[] data) throws IOException {
        Map<Integer, byte[]> tlvs = new HashMap<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        while (in.available() > 0) {
            int tag = in.readUnsignedShort();
            int length = in.readInt();
            if (length < 0 || length > in.available()) {
                throw new IOException("bad TLV length");
            }
            byte[] value = new byte[length];
            in.readFully(value);
            tlvs.putIfAbsent(tag, value);
        }
        return tlvs;
    }

    private static void writeTlv(DataOutputStream out, int tag, byte[] value) throws IOException {
        out.writeShort(tag);
        out.writeInt(value.length);
        out.write(value);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String string(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] sha256(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] part : parts) {
                md.update(part);
            }
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
