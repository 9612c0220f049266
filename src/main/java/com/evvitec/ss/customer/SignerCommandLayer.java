/*
 * Builds tagged command messages, one per public method, and sends each with the caller's password
 * through the inherited send or sendAnonymous, then passes the reply to errorHandle before
 * decoding it. Decoding reads tags until readTag returns 0. Results either come back as return
 * values or are stored in objects the caller passed in, such as a SignerKeyPair's certificate or a
 * SignerCertificationContext's fields. Any tag a method does not expect stops decoding with
 * CustCommException. The three certification methods must run in order: certPreregistration, then
 * certGenerateRequest, then certify, each reusing values the earlier step stored in the context.
 */
package com.evvitec.ss.customer;

import java.io.IOException;

public class SignerCommandLayer
    extends CustomerCommunication
{
    protected SignerCommandLayer() {
    }

    /**
     * Creates a new instance on each call rather than reusing one.
     */
    public synchronized static SignerCommandLayer getInstance()
    {
        return new SignerCommandLayer();
    }

    /**
     * Sends a command with no arguments and returns once errorHandle accepts the reply; reply tags
     * are not read. ping (9), suspendCustomer (3) and cancelOTPCards (18) use it.
     */
    private void sendSimpleCommand(final int command, final String password)
                                                                        throws IOException, ProtectionException, CustCommException, ServerErrorException {
        CommandOutputStream out = new CommandOutputStream(command);
        
        // Every command here closes the stream before taking its bytes with toByteArray; new
        // commands should keep that order.
        out.close();
        
        ResponseInputStream resp = new ResponseInputStream(send(out.toByteArray(), password));
        
        errorHandle(resp);
    }
    
    
    /**
     * Same steps as sendSimpleCommand, but the bytes go through sendAnonymous with null in the
     * second argument. Only pingAnonymous calls it.
     */
    private void sendSimpleAnonymousCommand(final int command) throws IOException, CustCommException, ServerErrorException {
        CommandOutputStream out = new CommandOutputStream(command);
        
        out.close();
        
        ResponseInputStream resp = new ResponseInputStream(sendAnonymous(out.toByteArray(), null));
        
        errorHandle(resp);
    }

    
    public void logOff(final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(15);

        out.close();

        // The response is not checked for errors before the protocol is reset
        new ResponseInputStream(send(out.toByteArray(), password));

        // If send throws, this call is skipped, so the protocol is only reset after a reply has
        // arrived.
        initiateProtocol();
    }

    
    public void ping(final String password) throws IOException, CustCommException, ProtectionException, ServerErrorException
    {
        sendSimpleCommand(9, password);
    }

    
    public void pingAnonymous() throws IOException, CustCommException, ProtectionException, ServerErrorException {
        sendSimpleAnonymousCommand(9);
    }
    
    
    public void suspendCustomer(final String password) throws IOException, CustCommException, ProtectionException, ServerErrorException
    {
        sendSimpleCommand(3, password);
    }

    
    /**
     * Here the signature object builds the whole message itself, receiving the getPassword result.
     * After errorHandle accepts the reply, the signature decodes the rest of it.
     */
    public void sign(final SignerSignature signature, final String password) throws SignerException, IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = signature.packSignCommand(getPassword(password));
        
        out.close();
        
        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));
        
        errorHandle(in);
        
        signature.unpackSignResponse(in);
    }

    
    /**
     * The key is named by packing kp under tag 12, which carries only its ID, short name and
     * expiration date. The ciphertext goes under tag 5 and the getPassword result under tag 19.
     * Returns the bytes of reply tag 16, or null when that tag is absent; if tag 16 appears twice,
     * the last value wins.
     */
    public byte[] decrypt(final SignerKeyPair kp, final byte[] cipherBytes, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(14);

        kp.pack(12, out);

        out.setTagValue(5, cipherBytes);
        out.setTagValue(19, getPassword(password));
        
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        byte[] cleartext = null;
        int t;
        
        // Any tag other than 16 aborts with CustCommException, even though errorHandle already
        // accepted the reply.
        while (0 != (t = in.readTag()))
        {
            if (16 == t)
            {
                cleartext = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return cleartext;
    }

    
    /**
     * Returns a two-slot array: slot 0 comes from reply tag 21 and slot 1 from reply tag 24. A
     * slot stays null when its tag is absent, so callers should check both slots.
     */
    public byte[][] getKey(final SignerKeyPair kp, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(16);

        kp.pack(12, out);
        out.setTagValue(19, getPassword(password));
        
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        byte[][] kb = new byte[2][];

        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (21 == t)
            {
                kb[0] = in.readByteArray();
            }
            else if (24 == t)
            {
                kb[1] = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return kb;
    }

    
    /**
     * The key bytes (tag 13), description (14) and short name (28) are sent under privilege p,
     * which is packed as tag 22. Beyond errorHandle, the reply is not read.
     */
    public void putKey(final SignerPrivilege p, final byte[] keyBytes, final String description, final String shortName, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(24);

        p.pack(22, out);
        
        out.setTagValue(13, keyBytes);
        out.setTagValue(14, description);
        out.setTagValue(28, shortName);
        out.setTagValue(19, getPassword(password));

        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    /**
     * Sends command 10, the same command getPrivileges sends. The reply can hold a key pair list
     * (tag 15) and a privilege list (tag 23), and this method returns only the key pairs. Returns
     * null when tag 15 is absent.
     */
    public SignerKeyPair[] getKeyPairs(final String password) throws IOException, CustCommException, ProtectionException
    {
        // A non-null password is refused before anything is sent whenever isProtected() is false.
        // A null password always passes this check.
        if (!isProtected() && null != password)
        {
            throw new ProtectionException("Not protected");
        }

        CommandOutputStream out = new CommandOutputStream(10);
        
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));
        
        errorHandle(in);

        SignerKeyPair[] kp = null;
        
        int t;
        while (0 != (t = in.readTag()))
        {
            if (15 == t)
            {
                int n;
                
                // Tag 15 is followed by a count n and then n records, each opened by tag 12 and
                // read by SignerKeyPair.unpack. With n = 2 the stream holds 12, record, 12,
                // record. A count of 0 gives an empty array, not null.
                kp = new SignerKeyPair[n = in.readInt()];

                for (int i = 0; i < n; ++i)
                {
                    if (12 != in.readTag())
                    {
                        throw new CustCommException("Unexpected tag encountered when deserialising response");
                    }

                    kp[i] = SignerKeyPair.unpack(in);
                }
            }
            else if (23 == t)
            {
                // The privilege list is read to consume the response but not returned
                int n;
                SignerPrivilege p[];
                p = new SignerPrivilege[n = in.readInt()];

                for (int i = 0; i < n; ++i)
                {
                    if (22 != in.readTag())
                    {
                        throw new CustCommException("Unexpected tag encountered when deserialising response");
                    }

                    p[i] = SignerPrivilege.unpack(in);
                }
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }
        return kp;
    }

    
    /**
     * Reads the same command 10 reply as getKeyPairs but returns the tag 23 privilege list
     * instead. Returns null when tag 23 is absent.
     */
    public SignerPrivilege[] getPrivileges(final String password) throws IOException, CustCommException, ProtectionException
    {
        if (!isProtected() && null != password)
        {
            throw new ProtectionException("Not protected");
        }

        CommandOutputStream out = new CommandOutputStream(10);
        
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));
        
        errorHandle(in);

        SignerPrivilege[] ret = null;
        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (15 == t)
            {
                // The key pair list is read to consume the response but not returned
                int n;
                SignerKeyPair k[];
                
                k = new SignerKeyPair[n = in.readInt()];

                for (int i = 0; i < n; ++i)
                {
                    if (12 != in.readTag())
                    {
                        throw new CustCommException("Unexpected tag encountered when deserialising response");
                    }

                    k[i] = SignerKeyPair.unpack(in);
                }
            }
            else if (23 == t)
            {
                int n;
                // A count n is followed by n records, each opened by tag 22 and read by
                // SignerPrivilege.unpack.
                ret = new SignerPrivilege[n = in.readInt()];

                for (int i = 0; i < n; ++i)
                {
                    if (22 != in.readTag())
                    {
                        throw new CustCommException("Unexpected tag encountered when deserialising response");
                    }

                    ret[i] = SignerPrivilege.unpack(in);
                }
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return ret;
    }

    
    /**
     * Sends kp packed under tag 12 and the getPassword result under tag 19. Only the error check
     * is applied to the reply.
     */
    public void changeSignatureKey(final SignerKeyPair kp, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(1);

        kp.pack(12, out);
        out.setTagValue(19, getPassword(password));

        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    /**
     * Asks by CA ID under tag 2 and returns the bytes of reply tag 4, or null when that tag is
     * absent. Tag 2 is also the tag SignerKeyPair and SignerPrivilege use when they decode their
     * CA ID.
     */
    public byte[] getCACertificate(final int caid, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(27);

        out.setTagValue(2, caid);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        byte[] ret = null;
        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (4 == t)
            {
                ret = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return ret;
    }

    
    /**
     * Returns nothing: the tag 4 bytes are stored into kp through setCertificate, so kp both names
     * the key and holds the result. If the reply has no tag 4, kp's certificate is left unchanged.
     */
    public void getCertificate(final SignerKeyPair kp, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(8);

        kp.pack(12, out);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (4 == t)
            {
                kp.setCertificate(in.readByteArray());
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }
    }

    
    /**
     * cert goes out under tag 4, the same tag getCertificate reads a certificate back from.
     */
    public void putCertificate(final SignerKeyPair kp, final byte[] cert, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(23);

        kp.pack(12, out);
        out.setTagValue(4, cert);

        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    /**
     * Returns the UserInfo read from tag 33, or null when that tag is absent. setUserInfo sends a
     * UserInfo under the same tag.
     */
    public UserInfo getUserInfo(final String password) throws IOException, CustCommException, ProtectionException
    {
        
        CommandOutputStream out = new CommandOutputStream(6);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        UserInfo ret = null;
        
        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (33 == t)
            {
                ret = in.readUserInfo();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }

        return ret;
    }

    
    public void setUserInfo(final UserInfo ui, final String password) throws IOException, CustCommException, ProtectionException, ServerErrorException
    {
        CommandOutputStream out = new CommandOutputStream(7);

        out.setTagValue(33, ui);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    public void assignOTPCard(final String serial, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(17);

        // The serial string is sent under tag 3.
        out.setTagValue(3, serial);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    public void cancelOTPCards(final String password) throws IOException, CustCommException, ProtectionException, ServerErrorException
    {
        sendSimpleCommand(18, password);
    }

    
    public void requestOTPCard(final boolean newKey, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(19);

        // newKey is sent as a boolean under tag 1.
        out.setTagValue(1, newKey);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    public void updateSMSOTP(final boolean enable, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(20);
        // The flag is sent as a boolean under tag 34.
        out.setTagValue(34, enable);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);
    }

    
    public void uploadFpTemplate(final byte[] template, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(26);
        // The template bytes are sent under tag 8.
        out.setTagValue(8, template);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));
        errorHandle(in);
    }

    
    /**
     * First certification step: sends only the context's privilege (tag 22) and stores reply tag
     * 20 in the context via setPreregistation. certGenerateRequest and certify later send that
     * value back under tag 20.
     */
    public void certPreregistration(final SignerCertificationContext sctx, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(28);

        sctx.getPrivilege().pack(22, out);
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (20 == t)
            {
                sctx.setPreregistation(in.readByteArray());
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }
    }

    
    /**
     * Second step: needs the preregistration stored by certPreregistration and the context's
     * public key, sent under tag 24. The reply fills the request (tag 25), the signing algorithm
     * as an int (tag 29) and the TBS bytes (tag 32). Any of these missing from the reply leaves
     * that context field as it was.
     */
    public void certGenerateRequest(final SignerCertificationContext sctx, final String password)
                                                                    throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(29);

        sctx.getPrivilege().pack(22, out);
        out.setTagValue(20, sctx.getPreregistration());
        out.setTagValue(24, sctx.getPublicKey());
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (25 == t)
            {
                sctx.setRequest(in.readByteArray());
            }
            else if (29 == t)
            {
                sctx.setSignAlgo(in.readInt());
            }
            else if (32 == t)
            {
                sctx.setTBS(in.readByteArray());
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response");
            }
        }
    }
    
    /**
     * Final step: sends the preregistration, the request stored by certGenerateRequest and the
     * context's POP (tag 30), and returns the tag 4 bytes, or null when absent. Unlike the other
     * decoders, its error message includes the unexpected tag number.
     */
    public byte[] certify(final SignerCertificationContext sctx, final String password) throws IOException, CustCommException, ProtectionException
    {
        CommandOutputStream out = new CommandOutputStream(30);

        sctx.getPrivilege().pack(22, out);
        out.setTagValue(20, sctx.getPreregistration());
        out.setTagValue(25, sctx.getRequest());
        out.setTagValue(30, sctx.getPOP());
        out.close();

        ResponseInputStream in = new ResponseInputStream(send(out.toByteArray(), password));

        errorHandle(in);

        byte[] ret = null;
        int t;
        
        while (0 != (t = in.readTag()))
        {
            if (4 == t)
            {
                ret = in.readByteArray();
            }
            else
            {
                throw new CustCommException("Unexpected tag encountered when deserialising response: " + t);
            }
        }

        return ret;
    }
}
