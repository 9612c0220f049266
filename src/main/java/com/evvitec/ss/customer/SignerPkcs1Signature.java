package com.evvitec.ss.customer;

import java.io.IOException;

/**
 * A PKCS#1 v1.5 signature: the block of type 1 around the given DigestInfo (or other data) is
 * built here to the key size of the key pair, and the server applies the private key to it.
 * Opcode 2 carries the key pair (tag 12), the block (tag 32), the one-time password (tag 31) and
 * the password (tag 19); the reply holds the signature under tag 30.
 */
public class SignerPkcs1Signature
    extends SignerSignature
{
    private final SignerKeyPair keyPair;
    private final byte[] digestInfo;
    private final String otp;
    private byte[] signature;

    public SignerPkcs1Signature(final SignerKeyPair keyPair, final byte[] digestInfo, final String otp)
    {
        this.keyPair = keyPair;
        this.digestInfo = digestInfo;
        this.otp = otp;
    }

    @Override
    public CommandOutputStream packSignCommand(final byte[] password) throws IOException
    {
        byte[] block = new byte[(keyPair.publicKeySize + 7) / 8];

        block[1] = 1;
        for (int i = 2; i < block.length - digestInfo.length - 1; ++i)
        {
            block[i] = (byte)0xFF;
        }
        System.arraycopy(digestInfo, 0, block, block.length - digestInfo.length, digestInfo.length);

        CommandOutputStream out = new CommandOutputStream(2);

        keyPair.pack(12, out);
        out.setTagValue(32, block);
        out.setTagValue(31, otp);
        out.setTagValue(19, password);

        return out;
    }

    @Override
    public void unpackSignResponse(final ResponseInputStream in) throws SignerException, IOException, CustCommException
    {
        int t;

        while (0 != (t = in.readTag()))
        {
            if (30 == t)
            {
                signature = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        if (null == signature)
        {
            throw new SignerException("No signature in response");
        }
    }

    public byte[] getSignature()
    {
        return signature;
    }
}
