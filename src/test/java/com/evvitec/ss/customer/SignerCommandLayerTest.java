/*
 * Drives SignerCommandLayer end to end against the Signer 3 service that SignerStub runs, as user
 * carol, covering session set-up, signing, decryption, key and certificate handling, enrolment and
 * account settings. Before each test a new stub is started, and the shared layer instance is
 * pointed at the stub's Signer 3 URL. Results are checked with the JDK's own crypto against the
 * certificate under alias "sign" in signer4.p12, and against state read back from service. The
 * assertions rely on scl's requests reaching that same service object. Every protected command
 * needs initiateProtocol first.
 */
package com.evvitec.ss.customer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import signerstub.Signer3Service;
import signerstub.SignerStub;

class SignerCommandLayerTest {
    /**
     * Prepended to the SHA-1 hash in signAndDecrypt: its 15 bytes plus the 20-byte hash give the
     * 35-byte block handed to SignerPkcs1Signature.
     */
    private static final byte[] SHA1_PREFIX = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
    /**
     * Passed to every protected command; any other string makes the server refuse the call, as
     * ping("wrong") shows.
     */
    private static final String PW = "Carol-Pass-3";

    private SignerStub stub;
    private Signer3Service service;
    private X509Certificate caCert;
    private SignerCommandLayer scl;

    @BeforeEach
    void start() throws Exception {
        // A new stub for every test, so suspension, imported keys, cancelled cards and used
        // preregistrations never carry over into the next test.
        stub = new SignerStub(Paths.get("stubs", "signer"), 0, 0, 0);
        service = stub.getSigner3();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/signer/signer4.p12")) {
            ks.load(in, "stand-in".toCharArray());
        }
        // Used as the expected public key and certificate of carol's first key pair, and as the
        // issuer key that enrolled and renewed certificates must verify under.
        caCert = (X509Certificate) ks.getCertificate("sign");
        scl = SignerCommandLayer.getInstance();
        // Server and user are set again before every test because each test starts a new stub.
        scl.setServer(stub.getSigner3Url());
        scl.setUser("carol");
    }

    @AfterEach
    void stop() throws Exception {
        stub.close();
    }

    /**
     * Takes the first entry of getKeyPairs and requires that it can sign. Callers must have run
     * initiateProtocol, or getKeyPairs throws ProtectionException.
     */
    private SignerKeyPair signingKeyPair() throws Exception {
        SignerKeyPair kp = scl.getKeyPairs(PW)[0];
        assertTrue(kp.canSign());
        return kp;
    }

    @Test
    void sessionProtectionAndLogOff() throws Exception {
        scl.pingAnonymous();
        // Only the anonymous ping has run so far, so a protected command fails in the layer itself
        // rather than at the server.
        assertThrows(ProtectionException.class, () -> scl.getKeyPairs(PW));
        scl.initiateProtocol();
        assertTrue(scl.isProtected());
        scl.ping(PW);
        assertThrows(ServerErrorException.class, () -> scl.ping("wrong"));
        // logOff leaves the layer protected, and the next ping with PW still succeeds.
        scl.logOff(PW);
        assertTrue(scl.isProtected());
        scl.ping(PW);
        // After suspension even the right password is refused, so this has to be the last step of
        // the test.
        scl.suspendCustomer(PW);
        assertThrows(ServerErrorException.class, () -> scl.ping(PW));
    }

    @Test
    void signAndDecrypt() throws Exception {
        scl.initiateProtocol();
        SignerKeyPair kp = signingKeyPair();
        byte[] data = "to be signed".getBytes();
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(data);
        // copyOf pads the prefix with 20 zero bytes, which arraycopy then overwrites with the
        // hash: 15 + 20 = 35 bytes.
        byte[] di = Arrays.copyOf(SHA1_PREFIX, SHA1_PREFIX.length + hash.length);
        System.arraycopy(hash, 0, di, SHA1_PREFIX.length, hash.length);

        SignerPkcs1Signature sig = new SignerPkcs1Signature(kp, di, service.currentOtp());
        scl.sign(sig, PW);
        // The JDK hashes data itself, so this passes only if the server's signature covers the
        // same SHA-1 hash that was put in di, under caCert's key.
        Signature v = Signature.getInstance("SHA1withRSA");
        v.initVerify(caCert.getPublicKey());
        v.update(data);
        assertTrue(v.verify(sig.getSignature()));

        // The service's codes are six digits, so this seven-character OTP can never match and
        // signing is refused.
        assertThrows(ServerErrorException.class, () -> scl.sign(new SignerPkcs1Signature(kp, di, "000000x"), PW));

        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, caCert.getPublicKey());
        // decrypt returns the whole padded block, not the plaintext. The checks are the PKCS#1
        // v1.5 encryption block type (2) at index 1 and the plaintext at the very end.
        byte[] block = scl.decrypt(kp, c.doFinal(data), PW);
        assertEquals(2, block[1]);
        assertArrayEquals(data, Arrays.copyOfRange(block, block.length - data.length, block.length));
    }

    @Test
    void keysAndCertificates() throws Exception {
        scl.initiateProtocol();
        SignerKeyPair kp = signingKeyPair();
        assertEquals(2048, kp.publicKeySize);
        SignerPrivilege priv = scl.getPrivileges(PW)[0];
        assertTrue(priv.canImport());

        // keys[0] is the private key and keys[1] the public key. The first pair may not export, so
        // its private slot is null.
        byte[][] keys = scl.getKey(kp, PW);
        assertNull(keys[0]);
        assertArrayEquals(caCert.getPublicKey().getEncoded(), keys[1]);

        // getCertificate stores the result in kp, which is read back through kp.getCertificate().
        scl.getCertificate(kp, PW);
        assertArrayEquals(caCert.getEncoded(), kp.getCertificate());
        assertArrayEquals(caCert.getEncoded(), scl.getCACertificate(1, PW));

        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair other = g.generateKeyPair();
        // The imported 1024-bit key becomes the second entry of getKeyPairs. It may be exported,
        // so getKey returns the same PKCS#8 encoding.
        scl.putKey(new SignerPrivilege(1, 1), other.getPrivate().getEncoded(), "imported", "imp", PW);
        SignerKeyPair imported = scl.getKeyPairs(PW)[1];
        assertEquals("imp", imported.shortName);
        assertArrayEquals(other.getPrivate().getEncoded(), scl.getKey(imported, PW)[0]);
        // caCert certifies the first pair's key, not the imported one, so attaching it is refused.
        assertThrows(ServerErrorException.class, () -> scl.putCertificate(imported, caCert.getEncoded(), PW));

        // A new key invalidates kp's cached certificate, so getCertificate must run again. The
        // renewed certificate has a new key but still verifies under caCert.
        scl.changeSignatureKey(kp, PW);
        scl.getCertificate(kp, PW);
        X509Certificate renewed = cert(kp.getCertificate());
        assertNotEquals(caCert.getPublicKey(), renewed.getPublicKey());
        renewed.verify(caCert.getPublicKey());
    }

    @Test
    void enrolmentIssuesCertificateForSubmittedKey() throws Exception {
        scl.initiateProtocol();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair mine = g.generateKeyPair();
        SignerCertificationContext ctx = new SignerCertificationContext(new SignerPrivilege(1, 1), mine.getPublic().getEncoded());
        // Order matters: preregistration, then the request that yields getTBS, then the proof of
        // possession, then certify.
        scl.certPreregistration(ctx, PW);
        scl.certGenerateRequest(ctx, PW);
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(mine.getPrivate());
        // The proof of possession is a SHA256withRSA signature over the to-be-signed bytes, made
        // with the key being enrolled.
        s.update(ctx.getTBS());
        ctx.setPOP(s.sign());
        X509Certificate issued = cert(scl.certify(ctx, PW));
        assertEquals(mine.getPublic(), issued.getPublicKey());
        issued.verify(caCert.getPublicKey());
        // the preregistration is used up
        assertThrows(ServerErrorException.class, () -> scl.certify(ctx, PW));
    }

    @Test
    void userInfoOtpCardsSmsAndFingerprint() throws Exception {
        scl.initiateProtocol();
        UserInfo ui = scl.getUserInfo(PW);
        assertEquals("Carol Example", ui.name);
        ui.mobile = "+352111111";
        scl.setUserInfo(ui, PW);
        assertEquals("+352111111", scl.getUserInfo(PW).mobile);

        scl.updateSMSOTP(true, PW);
        assertTrue(service.smsOtpEnabled());
        scl.uploadFpTemplate(new byte[] {1, 2, 3}, PW);
        assertArrayEquals(new byte[] {1, 2, 3}, service.fingerprintTemplate());
        assertThrows(ServerErrorException.class, () -> scl.assignOTPCard("C-0000", PW));
        scl.assignOTPCard("C-6006", PW);

        SignerKeyPair kp = signingKeyPair();
        // The content of di does not matter here; these sign calls only test whether the OTP is
        // accepted.
        byte[] di = new byte[20];
        // The code is read before cancelOTPCards, so it belongs to a card that no longer counts.
        String otp = service.currentOtp();
        scl.cancelOTPCards(PW);
        assertThrows(ServerErrorException.class, () -> scl.sign(new SignerPkcs1Signature(kp, di, otp), PW));
        scl.requestOTPCard(true, PW);
        // currentOtp is read again here and now comes from the card that requestOTPCard added.
        scl.sign(new SignerPkcs1Signature(kp, di, service.currentOtp()), PW);
    }

    private static X509Certificate cert(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
