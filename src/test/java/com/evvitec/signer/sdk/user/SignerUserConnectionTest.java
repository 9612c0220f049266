/*
 * Drives SignerUserConnection end to end against a SignerStub started once for the class, using
 * the SRP group N and g read from a properties resource. Each test opens its own connection, and
 * loggedOn gives a session that is already confirmed ready. Failures are checked by the
 * UserErrorCodes value on SignerUserException, not by message text.
 */
package com.evvitec.signer.sdk.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvitec.common.utils.Hex;
import com.evvitec.signer.api.user.KeyEntry;
import com.evvitec.signer.api.user.PolicyEntry;
import com.evvitec.signer.api.user.errors.UserErrorCodes;
import com.evvitec.signer.sdk.user.SignerUserConnection.LoginStatus;
import com.evvitec.signer.sdk.user.utils.AuthenticationToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import signerstub.SignerStub;

class SignerUserConnectionTest {

    private static final String PASSWORD = "Correct-Horse-7";

    private static SignerStub stub;
    private static byte[] N;
    private static byte[] g;

    @BeforeAll
    static void start() throws Exception {
        stub = new SignerStub(Paths.get("stubs", "signer"), 0, 0, 0);
        Properties settings = new Properties();
        try (InputStream in = SignerUserConnectionTest.class.getResourceAsStream("/settings.signer4.properties")) {
            settings.load(in);
        }
        // N and g must match the group the stub uses, or the SRP exchange cannot agree; both are
        // stored as hex in the properties file.
        N = Hex.decode(settings.getProperty("signer.SRP_N"));
        g = Hex.decode(settings.getProperty("signer.SRP_g"));
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
    }

    /**
     * A logon with a wrong password does not throw, as wrongPasswordAndUnknownUserFail shows, so
     * noop makes a first authenticated call that confirms the session before the test uses it.
     */
    private static SignerUserConnection loggedOn() throws Exception {
        SignerUserConnection connection = new SignerUserConnection(stub.getForwarderUrl(), N, g);
        assertEquals(LoginStatus.LOGGED_IN_AND_READY, connection.logon("alice", PASSWORD));
        connection.noop();
        return connection;
    }

    private static void assertFails(UserErrorCodes code, Executable call) {
        assertEquals(code, assertThrows(SignerUserException.class, call).getErrorCode());
    }

    @Test
    void connectAndPing() throws Exception {
        SignerUserConnection connection = new SignerUserConnection(stub.getForwarderUrl(), N, g);
        connection.connect();
        connection.ping();
        // ftp is not an accepted scheme, so the constructor itself throws MalformedURLException.
        assertThrows(MalformedURLException.class, () -> new SignerUserConnection("ftp://127.0.0.1/", N, g));
    }

    @Test
    void sha1SrpUserLogsOnWithInitialPassword() throws Exception {
        // bob has an SHA-1 (user and password) SRP record and an initial password
        SignerUserConnection bob = new SignerUserConnection(stub.getForwarderUrl(), N, g);
        // This account must log on successfully but be reported as still using its initial
        // password.
        assertEquals(LoginStatus.LOGGED_IN_WITH_INITIAL_PASSWORD, bob.logon("bob", "Initial-Pass-1"));
        bob.noop();
    }

    @Test
    void wrongPasswordAndUnknownUserFail() throws Exception {
        SignerUserConnection connection = new SignerUserConnection(stub.getForwarderUrl(), N, g);
        // The wrong password only surfaces at the next call, while an unknown user makes logon
        // itself fail with the same code.
        connection.logon("alice", "Wrong-Horse-7");
        assertFails(UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN, connection::noop);
        assertFails(UserErrorCodes.AUTHENTICATION_FAILED_TRY_AGAIN, () -> connection.logon("mallory", PASSWORD));
    }

    @Test
    void policiesAndTokens() throws Exception {
        SignerUserConnection connection = loggedOn();
        List<PolicyEntry> policies = connection.getPolicies();
        assertEquals(1, policies.size());
        PolicyEntry policy = policies.get(0);
        // The single policy must be enabled and allowed to sign, and its first key's public key
        // bytes must equal the encoded key inside its certificate.
        assertTrue(policy.enabled && policy.canSign);
        KeyEntry key = policy.keys.get(0);
        assertArrayEquals(certificate(key).getPublicKey().getEncoded(), key.publicKey);

        List<AuthenticationToken> tokens = connection.getTokens();
        // Three tokens are expected: the first is an SMS token and the third a TOTP token, which
        // the escalate test relies on by index.
        assertEquals(3, tokens.size());
        assertEquals("SMS", tokens.get(0).getTokenType());
        assertEquals("SMS-1001", tokens.get(0).getSerial());
        assertEquals("OATH-TOTP", tokens.get(2).getTokenType());
    }

    @Test
    void signingWithOneFactorLacksPrivileges() throws Exception {
        SignerUserConnection connection = loggedOn();
        KeyEntry key = connection.getPolicies().get(0).keys.get(0);
        // 32 zero bytes are the length of a SHA-256 hash; their content does not matter because
        // the request must be refused for privileges.
        SignerSignature sha256 = SignatureFactory.getPkcs1Sha256SignatureWithHash(new byte[32]);
        // the policy needs two factors
        assertFails(UserErrorCodes.INSUFFICIENT_PRIVILEGES, () -> connection.sign(key, null, sha256));
    }

    @Test
    void escalateRefusesACtkWithTooShortAnExponent() throws Exception {
        SignerUserConnection connection = loggedOn();
        AuthenticationToken totp = connection.getTokens().get(2);
        byte[] ctk;
        try (InputStream in = SignerUserConnectionTest.class.getResourceAsStream("/authenticator.ctk.bin")) {
            // The CTK resource is read whole so that exactly one byte can be cut from its end.
            ctk = in.readAllBytes();
        }
        // the exponent field declares one byte more than follows
        connection.setCtk(Arrays.copyOf(ctk, ctk.length - 1));
        // The current TOTP comes from the stub, so the shortened CTK is the only fault in the
        // request and must give GENERAL_ERROR.
        String otp = stub.getSigner4().currentTotp(totp.getSerial());
        assertFails(UserErrorCodes.GENERAL_ERROR, () -> connection.escalate(otp, totp));
    }

    @Test
    void logoffEndsTheLogin() throws Exception {
        SignerUserConnection connection = loggedOn();
        // sessionCount is read after logon, so logoff must lower it by exactly one, and a later
        // call must report NOT_LOGGED_IN.
        int sessions = stub.getSigner4().sessionCount();
        connection.logoff();
        assertEquals(sessions - 1, stub.getSigner4().sessionCount());
        assertFails(UserErrorCodes.NOT_LOGGED_IN, connection::getTokens);
    }

    /**
     * Parses the DER certificate bytes of a key entry into an X509Certificate for comparing public
     * keys.
     */
    private static X509Certificate certificate(KeyEntry key) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(key.certificateBytes));
    }
}
