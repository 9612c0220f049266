/*
 * Wraps a whole reply held in memory and reads values in the order they were written. Every read
 * throws EOFException once the reply runs out.
 */
package com.evvitec.ss.customer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads a reply of the customer protocol; the layout is described in CommandOutputStream. The
 * caller knows the type of each value from its tag.
 */
public class ResponseInputStream
{
    private final DataInputStream in;

    public ResponseInputStream(byte[] reply)
    {
        in = new DataInputStream(new ByteArrayInputStream(reply));
    }

    public int readTag() throws IOException
    {
        // Reads the same int32 as readInt.
        return in.readInt();
    }

    public int readInt() throws IOException
    {
        return in.readInt();
    }

    public String readString() throws IOException
    {
        return in.readUTF();
    }

    public Date readDate() throws IOException
    {
        return new Date(in.readLong());
    }

    public byte[] readByteArray() throws IOException
    {
        // The count comes from the reply; a count beyond the bytes left ends in EOFException from
        // readFully.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    public UserInfo readUserInfo() throws IOException
    {
        UserInfo ui = new UserInfo();
        // Same order as CommandOutputStream writes a UserInfo: name, email, mobile.
        ui.name = in.readUTF();
        ui.email = in.readUTF();
        ui.mobile = in.readUTF();
        return ui;
    }
}
