/*
 * Client half of an SRP-6a style password handshake over SHA-256, plus derivation of session
 * encryption and MAC keys from the shared secret. The caller first calls doClientSideSrp to get a
 * and A and sends A. It then passes the server's B, the user's salt and the password hash to
 * getClientSideSecret, which computes the shared key K and stores it along with the client proof
 * M1. getClientSideProof and verifyHostSideProof read that stored state, so they are meaningful
 * only after getClientSideSecret has succeeded, and one instance carries one handshake at a time.
 */
package com.evvitec.signer.sdk.user.crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class ClientSrp
{

    final private BigInteger N;
    final private BigInteger g;
    /**
     * Multiplier k = SHA-256(nBytes || gBytes), hashed from the raw constructor arrays exactly as
     * given.
     */
    final private BigInteger k;
    final private Random rand;

    /**
     * Both stay null until getClientSideSecret runs, and every call overwrites them.
     */
    private byte[] clientSideProof;
    private byte[] K;

    public static class SrpException extends Exception
    {
        public SrpException(String s)
        {
            super(s);
        }
    }

    public interface SrpStep1Result
    {
        public BigInteger getLittleA();
        public byte[] getBigA();
    }

    public ClientSrp(final byte[] nBytes, final byte[] gBytes)
    {
        this.N = new BigInteger(1, nBytes);
        this.g = new BigInteger(1, gBytes);
        this.k = new BigInteger(1, CryptoUtils.createSha256Digest(nBytes, gBytes));
        rand = new SecureRandom();
    }

    public byte[] createPasswordHash(char[] password)
    {
        try
        {
            return CryptoUtils.createSha256Digest(new String(password).getBytes("UTF-8"));
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException("Cannot encode UTF-8 strings");
        }
    }

    /**
     * Each char of identity and password is cut to its low 8 bits before hashing, so 'A' (0x41)
     * and U+0141 both give 0x41. The result is a 20-byte SHA-1 digest of identity followed by
     * password, with no separator.
     */
    public byte[] create33PasswordHash(String identity, char[] password)
    {
        byte b[] = new byte[identity.length()];
        int i=0;
        for(char c :identity.toCharArray()) { b[i++] = (byte)(c & 0xFF); }

        byte p[] = new byte[password.length];
        i=0;
        for(char c :password) { p[i++] = (byte)(c & 0xFF); }

        return CryptoUtils.createSha1Digest(b, p);
    }

    public byte[] createPasswordDerivedKey(char[] password)
    {
        try
        {
            // The UTF-8 password is hashed between two 32-byte zero blocks, so the result differs
            // from createPasswordHash for the same password.
            return CryptoUtils.createSha256Digest(new byte[32], new String(password).getBytes("UTF-8"), new byte[32]);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new RuntimeException("Cannot encode UTF-8 strings");
        }
    }

    public SrpStep1Result doClientSideSrp()
    {
        // a is 256 random bits and A = g^a mod N. The caller must keep a to pass to
        // getClientSideSecret.
        final BigInteger secretA = new BigInteger(256, rand);
        final BigInteger publicA = g.modPow(secretA, N);

        return new SrpStep1Result()
        {
            public BigInteger getLittleA()
            {
                return secretA;
            }

            public byte[] getBigA()
            {
                // toByteArray is two's complement and may add a leading zero byte. These exact
                // bytes must be the ones sent and the ones later passed as clientSidePublicA and
                // publicA, because u and both proofs hash them.
                return publicA.toByteArray();
            }
        };
    }

    /**
     * Computes u = H(A||B), x = H(salt||passwordHash), S = (B − k·g^x)^(a + u·x) mod N and K =
     * H(S). It then stores K and M1 = H(H(N) xor H(g), H(identity), salt, A, B, K) for the proof
     * methods. B ≥ N, B ≡ 0 and u = 0 from the peer are rejected before use.
     */
    public byte[] getClientSideSecret(String identity, BigInteger clientSideSecretA, byte[] clientSidePublicA, byte[] publicB, byte[] userSalt, byte[] passwordHash) throws SrpException
    {
        final BigInteger publicBInt = new BigInteger(1, publicB);
        final BigInteger U = new BigInteger(1, CryptoUtils.createSha256Digest(clientSidePublicA, publicB));
        final BigInteger x = new BigInteger(1, CryptoUtils.createSha256Digest(userSalt, passwordHash));

        // some sanity checks on values received from remote
        if(publicBInt.compareTo(N) >= 0)
        {
            throw new SrpException("B >= N");
        }

        if(publicBInt.mod(N).compareTo(BigInteger.ZERO) == 0)
        {
            throw new SrpException("B is 0 (mod) N");
        }

        if(U.compareTo(BigInteger.ZERO) == 0)
        {
            throw new SrpException("u == 0");
        }


        // The subtraction can go negative, and BigInteger.mod always returns a value in [0, N), so
        // the base stays a proper residue.
        final BigInteger S = publicBInt.subtract(k.multiply(g.modPow(x, N)).mod(N)).mod(N)
                                       .modPow(clientSideSecretA.add(U.multiply(x)), N);

        K = CryptoUtils.createSha256Digest(S.toByteArray());

        final byte[] Hn = CryptoUtils.createSha256Digest(N.toByteArray());
        final byte[] Hg = CryptoUtils.createSha256Digest(g.toByteArray());
        final byte[] Hng = CryptoUtils.byteArrayXor(Hn, Hg);

        try
        {
            final byte[] identityHash = CryptoUtils.createSha256Digest(identity.getBytes("UTF-8"));

            clientSideProof = CryptoUtils.createSha256Digest(Hng, identityHash, userSalt, clientSidePublicA, publicB, K);

            return K;
        }
        catch(UnsupportedEncodingException e)
        {
            throw new SrpException("Failed to encode identity");
        }
    }

    public byte[] getClientSideProof()
    {
        return clientSideProof;
    }

    public boolean verifyHostSideProof(byte[] publicA, byte[] serverSideProof)
    {
        // The expected server proof is M2 = H(A, M1, K). publicA must be the same bytes used in
        // getClientSideSecret, which also supplies M1 and K.
        final byte[] serverProof = CryptoUtils.createSha256Digest(publicA, clientSideProof, K);

        return Arrays.equals(serverSideProof, serverProof);
    }

    /**
     * The encryption and MAC keys are hashed from the same K with different 32-byte labels, all
     * 0x00 versus all 0x01, so the two keys come out different.
     */
    public static byte[] getEncKey(byte[] K)
    {
        final byte[] encLabel = new byte[32];
        Arrays.fill(encLabel, (byte)0x00);

        return CryptoUtils.createSha256Digest(K, encLabel);
    }

    public static byte[] getMacKey(byte[] K)
    {
        final byte[] macLabel = new byte[32];
        Arrays.fill(macLabel, (byte)0x01);

        return CryptoUtils.createSha256Digest(K, macLabel);
    }

}
