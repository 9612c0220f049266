/*
 * Builds the sign command and reads its reply in two steps that share the signature field.
 * packSignCommand pads digestInfo and writes the fields. The caller then sends the bytes and hands
 * the reply to unpackSignResponse, which expects the stream already past the status, as
 * errorHandle leaves it. getSignature stays null until unpackSignResponse succeeds.
 */
package com.evvitec.ss.customer;

import com.evvitec.crypto.rsa.Pkcs1v1Pad;
import com.evvitec.crypto.rsa.UnknownBlocktypeException;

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
    /**
     * Null until unpackSignResponse reads tag 30.
     */
    private byte[] signature;

    public SignerPkcs1Signature(final SignerKeyPair keyPair, final byte[] digestInfo, final String otp)
    {
        this.keyPair = keyPair;
        this.digestInfo = digestInfo;
        this.otp = otp;
    }

    @Override
    public CommandOutputStream packSignCommand(final byte[] password) throws SignerException, IOException
    {
        byte[] block;

        try
        {
            // Key size in bits rounded up to whole bytes: 2048 gives (2048+7)/8 = 256, and 2049
            // gives 257.
            block = Pkcs1v1Pad.Pad((keyPair.publicKeySize + 7) / 8, (byte)1, digestInfo);
        }
        catch (UnknownBlocktypeException e)
        {
            // The padding failure is reported as SignerException with the same message.
            throw new SignerException(e.getMessage());
        }

        CommandOutputStream out = new CommandOutputStream(2);

        keyPair.pack(12, out);
        out.setTagValue(32, block);
        out.setTagValue(31, otp);
        // The command is returned without its end tag; the caller must call close before
        // toByteArray.
        out.setTagValue(19, password);

        return out;
    }

    @Override
    public void unpackSignResponse(final ResponseInputStream in) throws SignerException, IOException, CustCommException
    {
        int t;

        // Reads until tag 0; only tag 30 is accepted, and if it repeats, the last value wins.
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

        // A well-formed reply without tag 30 is still an error.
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
