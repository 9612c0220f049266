/*
 * Stand-in for the Signer 3 server (old customer protocol) that we don't have: one customer with
 * a password, key pairs and privileges, OTP cards, SMS-OTP setting, user info and a fingerprint
 * template. It answers the framing of com.evvitec.ss.customer (see CommandOutputStream there):
 * a request is user, session nonce, password proof and a command; every reply starts with a status.
 * Keys sign and decrypt with the raw RSA private operation; enrolment issues a real certificate
 * under the CA key for the submitted public key.
 */
package signerstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class Signer3Service {
    private static final int[] INTS = {2, 29, 35, 39, 42, 43, 65, 66};
    private static final int[] BOOLS = {1, 34};
    private static final int[] STRINGS = {3, 14, 28, 31, 40, 64};
    private static final int[] DATES = {36, 37, 38};
    private static final int[] GROUPS = {12, 22};
    private static final int SIGN = 2, DECRYPT = 4, EXPORT = 1, IMPORT = 8;
    private static final int POLICY = 1, CAID = 1;

    /** A customer key pair: the private key is held here, the certificate may be absent. */
    static class KeyPairEntry {
        int id;
        String shortName;
        int usage;
        String description;
        PrivateKey key;
        RSAPublicKey publicKey;
        byte[] cert;
    }

    private final Properties data;
    private final String user;
    private final String password;
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> sessions = new HashMap<>();
    private final Map<Integer, KeyPairEntry> keyPairs = new LinkedHashMap<>();
    private final Map<String, byte[]> prereg = new HashMap<>();
    private final List<String> cards = new ArrayList<>();
    private String[] userInfo;
    private boolean suspended;
    private boolean smsOtp;
    private byte[] fpTemplate;
    private int nextKeyId = 300;

    public Signer3Service(Properties data, PrivateKey caKey, X509Certificate caCert) throws Exception {
        this.data = data;
        this.user = data.getProperty("user");
        this.password = data.getProperty("password");
        this.caKey = caKey;
        this.caCert = caCert;
        this.userInfo = new String[] {data.getProperty("user.name"), data.getProperty("user.email"), data.getProperty("user.mobile")};
        cards.add(data.getProperty("assigned"));
        KeyPairEntry kp = new KeyPairEntry();
        kp.id = nextKeyId++;
        kp.shortName = "sign";
        kp.usage = SIGN | DECRYPT;
        kp.description = "Stand-in signing key";
        kp.key = caKey;
        kp.publicKey = (RSAPublicKey) caCert.getPublicKey();
        kp.cert = caCert.getEncoded();
        keyPairs.put(kp.id, kp);
    }

    /** The current RFC 6238 code of the customer's first assigned OTP card. */
    public synchronized String currentOtp() throws Exception {
        return Signer4Service.totp(HexFormat.of().parseHex(data.getProperty("card." + cards.get(0))),
                System.currentTimeMillis() / 30000);
    }

    public synchronized boolean smsOtpEnabled() {
        return smsOtp;
    }

    public synchronized byte[] fingerprintTemplate() {
        return fpTemplate;
    }

    /** One request body in, one reply body out. */
    public synchronized byte[] handle(byte[] request) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
            String name = in.readUTF();
            byte[] nonce = bytes(in);
            byte[] proof = bytes(in);
            int opcode = in.readInt();
            Map<Integer, Object> f = fields(in);
            out.writeInt(0);
            if (name.isEmpty()) {
                anonymous(opcode, out);
            } else {
                authenticate(name, nonce, proof, f);
                command(opcode, nonce, f, out);
            }
            out.writeInt(0);
        } catch (Failure e) {
            buf.reset();
            out.writeInt(e.status);
            out.writeUTF(e.getMessage());
        } catch (Exception e) {
            buf.reset();
            out.writeInt(99);
            out.writeUTF("Bad request: " + e);
        }
        out.flush();
        return buf.toByteArray();
    }

    private void anonymous(int opcode, DataOutputStream out) throws IOException, Failure {
        if (opcode == 0) {
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            sessions.put(hex(nonce), nonce);
            out.writeInt(nonce.length);
            out.write(nonce);
        } else if (opcode != 9) {
            throw new Failure(2, "Command needs a session");
        }
    }

    private void authenticate(String name, byte[] nonce, byte[] proof, Map<Integer, Object> f) throws Exception {
        if (!name.equals(user) || !sessions.containsKey(hex(nonce))
                || !MessageDigest.isEqual(proof, proof(nonce))) {
            throw new Failure(2, "Authentication failed");
        }
        if (f.containsKey(19) && !MessageDigest.isEqual((byte[]) f.get(19), proof)) {
            throw new Failure(2, "Authentication failed");
        }
        if (suspended) {
            throw new Failure(3, "Customer suspended");
        }
    }

    private void command(int opcode, byte[] nonce, Map<Integer, Object> f, DataOutputStream out) throws Exception {
        switch (opcode) {
        case 9: // ping
            break;
        case 15: // log off
            sessions.remove(hex(nonce));
            break;
        case 3: // suspend
            suspended = true;
            break;
        case 2: { // sign: raw RSA over the block, after the OTP check
            KeyPairEntry kp = keyPair(f, SIGN);
            if (!otpValid((String) f.get(31))) {
                throw new Failure(4, "Wrong one-time password");
            }
            bytes(out, 30, Signer4Service.raw((RSAPrivateKey) kp.key, new BigInteger(1, (byte[]) f.get(32))));
            break;
        }
        case 14: // decrypt
            bytes(out, 16, Signer4Service.raw((RSAPrivateKey) keyPair(f, DECRYPT).key, new BigInteger(1, (byte[]) f.get(5))));
            break;
        case 10: // key pairs and privileges
            out.writeInt(15);
            out.writeInt(keyPairs.size());
            for (KeyPairEntry kp : keyPairs.values()) {
                out.writeInt(12);
                intValue(out, 35, kp.id);
                string(out, 28, kp.shortName);
                string(out, 64, "RSA");
                intValue(out, 65, kp.publicKey.getModulus().bitLength());
                intValue(out, 66, kp.publicKey.getPublicExponent().intValue());
                intValue(out, 39, kp.usage);
                string(out, 40, kp.description);
                intValue(out, 2, CAID);
                out.writeInt(0);
            }
            out.writeInt(23);
            out.writeInt(1);
            out.writeInt(22);
            intValue(out, 43, POLICY);
            intValue(out, 2, CAID);
            intValue(out, 39, SIGN | DECRYPT | EXPORT | IMPORT);
            string(out, 40, "Stand-in policy");
            out.writeInt(0);
            break;
        case 16: { // get key: public key, and the private key when export is allowed
            KeyPairEntry kp = keyPair(f, 0);
            if ((kp.usage & EXPORT) != 0) {
                bytes(out, 21, kp.key.getEncoded());
            }
            bytes(out, 24, kp.publicKey.getEncoded());
            break;
        }
        case 24: { // put key (PKCS#8) under a privilege that allows import
            privilege(f);
            KeyPairEntry kp = new KeyPairEntry();
            kp.id = nextKeyId++;
            kp.key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec((byte[]) f.get(13)));
            RSAPrivateCrtKey crt = (RSAPrivateCrtKey) kp.key;
            kp.publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent()));
            kp.description = (String) f.get(14);
            kp.shortName = (String) f.get(28);
            kp.usage = SIGN | DECRYPT | EXPORT;
            keyPairs.put(kp.id, kp);
            break;
        }
        case 1: { // change signature key: a new key and a new certificate for the pair
            KeyPairEntry kp = keyPair(f, SIGN);
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(kp.publicKey.getModulus().bitLength());
            KeyPair pair = g.generateKeyPair();
            kp.key = pair.getPrivate();
            kp.publicKey = (RSAPublicKey) pair.getPublic();
            kp.cert = issue(kp.publicKey);
            break;
        }
        case 27: // CA certificate
            if (!Integer.valueOf(CAID).equals(f.get(2))) {
                throw new Failure(5, "Unknown CA");
            }
            bytes(out, 4, caCert.getEncoded());
            break;
        case 8: { // certificate of a key pair
            KeyPairEntry kp = keyPair(f, 0);
            if (kp.cert != null) {
                bytes(out, 4, kp.cert);
            }
            break;
        }
        case 23: { // put certificate: it must certify the pair's public key
            KeyPairEntry kp = keyPair(f, 0);
            X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream((byte[]) f.get(4)));
            if (!c.getPublicKey().equals(kp.publicKey)) {
                throw new Failure(6, "Certificate does not match the key");
            }
            kp.cert = c.getEncoded();
            break;
        }
        case 6: // user info
            out.writeInt(33);
            for (String s : userInfo) {
                out.writeUTF(s);
            }
            break;
        case 7:
            userInfo = (String[]) f.get(33);
            break;
        case 17: { // assign an OTP card by serial
            String serial = (String) f.get(3);
            if (data.getProperty("card." + serial) == null) {
                throw new Failure(7, "Unknown OTP card " + serial);
            }
            cards.add(0, serial);
            break;
        }
        case 18: // cancel all OTP cards
            cards.clear();
            break;
        case 19: { // request a card: a new secret when newKey, else the current card again
            if (Boolean.TRUE.equals(f.get(1)) || cards.isEmpty()) {
                byte[] secret = new byte[20];
                random.nextBytes(secret);
                String serial = "C-" + nextKeyId++;
                data.setProperty("card." + serial, hex(secret));
                cards.add(0, serial);
            }
            break;
        }
        case 20:
            smsOtp = (Boolean) f.get(34);
            break;
        case 26: {
            byte[] t = (byte[]) f.get(8);
            if (t.length == 0) {
                throw new Failure(8, "Empty fingerprint template");
            }
            fpTemplate = t;
            break;
        }
        case 28: { // preregistration for a privilege
            privilege(f);
            byte[] id = new byte[16];
            random.nextBytes(id);
            prereg.put(hex(id), new byte[0]);
            bytes(out, 20, id);
            break;
        }
        case 29: { // request: the CertificationRequestInfo the customer's key must sign
            privilege(f);
            String id = hex((byte[]) f.get(20));
            if (!prereg.containsKey(id)) {
                throw new Failure(9, "Unknown preregistration");
            }
            byte[] info = new CertificationRequestInfo(new X500Name("CN=" + userInfo[0]),
                    SubjectPublicKeyInfo.getInstance(f.get(24)), new DERSet()).getEncoded();
            prereg.put(id, info);
            bytes(out, 25, info);
            intValue(out, 29, 1); // 1 = SHA256withRSA
            bytes(out, 32, info);
            break;
        }
        case 30: { // certify: check the proof of possession, then issue
            privilege(f);
            byte[] info = prereg.remove(hex((byte[]) f.get(20)));
            if (info == null || !Arrays.equals(info, (byte[]) f.get(25))) {
                throw new Failure(9, "Unknown preregistration or request");
            }
            CertificationRequestInfo req = CertificationRequestInfo.getInstance(info);
            PublicKey pk = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(req.getSubjectPublicKeyInfo().getEncoded()));
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(pk);
            s.update(info);
            if (!s.verify((byte[]) f.get(30))) {
                throw new Failure(10, "Proof of possession does not verify");
            }
            bytes(out, 4, issue(pk));
            break;
        }
        default:
            throw new Failure(1, "Unknown opcode " + opcode);
        }
    }

    private byte[] issue(PublicKey pk) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(caCert,
                BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 365L * 86400000),
                new X500Principal("CN=" + userInfo[0]), pk).build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)))
                .getEncoded();
    }

    private boolean otpValid(String otp) throws Exception {
        long step = System.currentTimeMillis() / 30000;
        for (String serial : cards) {
            for (long s = step - 1; s <= step + 1; s++) {
                if (Signer4Service.totp(HexFormat.of().parseHex(data.getProperty("card." + serial)), s).equals(otp)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private KeyPairEntry keyPair(Map<Integer, Object> f, int usage) throws Failure {
        Map<Integer, Object> g = (Map<Integer, Object>) f.get(12);
        KeyPairEntry kp = g == null ? null : keyPairs.get(g.get(35));
        if (kp == null) {
            throw new Failure(11, "Unknown key pair");
        }
        if ((kp.usage & usage) != usage) {
            throw new Failure(12, "Key pair usage does not allow this");
        }
        return kp;
    }

    @SuppressWarnings("unchecked")
    private void privilege(Map<Integer, Object> f) throws Failure {
        Map<Integer, Object> g = (Map<Integer, Object>) f.get(22);
        if (g == null || !Integer.valueOf(POLICY).equals(g.get(43))) {
            throw new Failure(13, "Unknown privilege");
        }
    }

    private byte[] proof(byte[] nonce) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(nonce);
        return md.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads tagged fields until tag 0; groups nest. */
    private static Map<Integer, Object> fields(DataInputStream in) throws IOException {
        Map<Integer, Object> f = new HashMap<>();
        int t;
        while ((t = in.readInt()) != 0) {
            if (has(INTS, t)) {
                f.put(t, in.readInt());
            } else if (has(BOOLS, t)) {
                f.put(t, in.readBoolean());
            } else if (has(STRINGS, t)) {
                f.put(t, in.readUTF());
            } else if (has(DATES, t)) {
                f.put(t, new Date(in.readLong()));
            } else if (has(GROUPS, t)) {
                f.put(t, fields(in));
            } else if (t == 33) {
                f.put(t, new String[] {in.readUTF(), in.readUTF(), in.readUTF()});
            } else {
                f.put(t, bytes(in));
            }
        }
        return f;
    }

    private static boolean has(int[] tags, int t) {
        for (int x : tags) {
            if (x == t) {
                return true;
            }
        }
        return false;
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static void bytes(DataOutputStream out, int tag, byte[] b) throws IOException {
        out.writeInt(tag);
        out.writeInt(b.length);
        out.write(b);
    }

    private static void intValue(DataOutputStream out, int tag, int v) throws IOException {
        out.writeInt(tag);
        out.writeInt(v);
    }

    private static void string(DataOutputStream out, int tag, String s) throws IOException {
        out.writeInt(tag);
        out.writeUTF(s);
    }

    private static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    /** A refusal sent back as a non-zero status. */
    @SuppressWarnings("serial")
    static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
