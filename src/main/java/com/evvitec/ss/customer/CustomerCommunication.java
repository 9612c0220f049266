/*
 * Holds the server URL, the user name and the session nonce that every request shares. send wraps
 * a command with the user, the nonce and, when a password is given, the nonce-bound proof.
 * sendAnonymous sends an empty user, no nonce and no proof. Callers read the returned body with
 * ResponseInputStream and pass it through errorHandle first. initiateProtocol must run before any
 * send with a password.
 */
package com.evvitec.ss.customer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Sends commands of the customer protocol to the server by HTTP POST and returns the reply body.
 * The request layout is described in CommandOutputStream.
 * <p>
 * The protocol is protected once initiateProtocol has fetched a session nonce from the server.
 * A password then never travels in clear: getPassword turns it into SHA-256(nonce || password),
 * which the server compares with the same value computed from the password it holds.
 */
public class CustomerCommunication
{
    /**
     * Null until setServer; post needs it.
     */
    private URL url;
    private String user = "";
    /**
     * Null while unprotected; only initiateProtocol sets it.
     */
    private byte[] nonce;

    protected CustomerCommunication()
    {
    }

    public void setServer(String serverUrl) throws IOException
    {
        url = new URL(serverUrl);
    }

    public void setUser(String userName)
    {
        user = userName;
    }

    public boolean isProtected()
    {
        return nonce != null;
    }

    /**
     * Starts a new session: the old nonce is dropped and a fresh one is requested with opcode 0.
     */
    public void initiateProtocol() throws IOException, CustCommException
    {
        // Cleared first, so a failed request leaves the session unprotected instead of keeping the
        // old nonce.
        nonce = null;

        // Opcode 0 with no fields, so the command bytes are 00 00 00 00 00 00 00 00: the opcode,
        // then the end tag.
        CommandOutputStream out = new CommandOutputStream(0);
        out.close();

        // Sent anonymously, as there is no nonce yet to bind a password to.
        ResponseInputStream in = new ResponseInputStream(sendAnonymous(out.toByteArray(), null));
        errorHandle(in);

        // The nonce follows the status directly, without a tag.
        nonce = in.readByteArray();
    }

    public byte[] getPassword(String password) throws ProtectionException
    {
        if (!isProtected())
        {
            throw new ProtectionException("Not protected");
        }

        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Example: nonce N and password "pw" give SHA-256 over N followed by the bytes 70 77;
            // the result is always 32 bytes.
            md.update(nonce);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-256, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    public byte[] send(byte[] command, String password) throws IOException, ProtectionException
    {
        // A null password sends an empty proof even when protected. A non-null one on an
        // unprotected session raises ProtectionException before anything is sent.
        return post(user, nonce, null == password ? new byte[0] : getPassword(password), command);
    }

    public byte[] sendAnonymous(byte[] command, String password) throws IOException
    {
        return post("", null, new byte[0], command);
    }

    /**
     * Reads the status that starts every reply; a non-zero status is raised with the server's
     * message. On return the stream stands at the first tag.
     */
    public void errorHandle(ResponseInputStream in) throws IOException, CustCommException
    {
        int status = in.readInt();

        if (0 != status)
        {
            throw new ServerErrorException(status, in.readString());
        }
    }

    private byte[] post(String userName, byte[] sessionNonce, byte[] proof, byte[] command) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);

        // Example: user "ab" with no nonce and no proof gives 00 02 61 62, then 00 00 00 00 twice,
        // then the command bytes.
        out.writeUTF(userName);
        // A null nonce is written as length 0, the same bytes as an empty nonce.
        out.writeInt(null == sessionNonce ? 0 : sessionNonce.length);
        out.write(null == sessionNonce ? new byte[0] : sessionNonce);
        out.writeInt(proof.length);
        out.write(proof);
        out.write(command);

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);

        try (OutputStream os = con.getOutputStream())
        {
            os.write(body.toByteArray());
        }

        if (HttpURLConnection.HTTP_OK != con.getResponseCode())
        {
            // Any status but 200 fails without reading the body; server errors inside a 200 body
            // are left to errorHandle.
            throw new IOException("HTTP " + con.getResponseCode() + " from " + url);
        }

        try (InputStream is = con.getInputStream())
        {
            // Returns the whole body unparsed.
            return is.readAllBytes();
        }
    }
}
