/*
 * Accumulates one command in memory. The constructor writes the opcode, and each setTagValue
 * writes a tag and its value. close appends the final tag 0 before toByteArray hands the bytes
 * over. Groups are opened with setTag and closed with setEndTag by the caller, and nothing checks
 * that they balance.
 */
package com.evvitec.ss.customer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Builds one command of the customer protocol. All numbers are big-endian, as DataOutputStream
 * writes them:
 * <pre>
 * command  = int32 opcode, { field }, int32 0
 * field    = int32 tag, value             (tag 0 ends a group and the command)
 * group    = int32 tag, { field }, int32 0
 * int      = int32
 * boolean  = one byte, 0 or 1
 * String   = modified UTF-8 as DataOutputStream.writeUTF (u16 length, bytes)
 * Date     = int64 milliseconds since 1970
 * byte[]   = int32 length, bytes
 * UserInfo = String name, String email, String mobile
 * </pre>
 * A list is a tag, an int32 count and count groups. Replies (ResponseInputStream) start with an
 * int32 status, 0 for success; any other status is followed by a String message and nothing else.
 * On success the fields follow until tag 0.
 * <p>
 * CustomerCommunication wraps each command in a request: String user name, byte[] session nonce
 * (empty when the protocol is not protected), byte[] password proof (empty when no password is
 * given), then the command bytes.
 */
public class CommandOutputStream
{
    /**
     * Owns the bytes; out writes straight into it, and it stays readable after close.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    public CommandOutputStream(int opcode) throws IOException
    {
        out.writeInt(opcode);
    }

    /**
     * Tag 0 is the end marker, so a field tag of 0 would end the group or command early for the
     * reader.
     */
    public void setTag(int tag) throws IOException
    {
        out.writeInt(tag);
    }

    public void setEndTag() throws IOException
    {
        out.writeInt(0);
    }

    public void setTagValue(int tag, int value) throws IOException
    {
        setTag(tag);
        out.writeInt(value);
    }

    public void setTagValue(int tag, boolean value) throws IOException
    {
        setTag(tag);
        out.writeBoolean(value);
    }

    public void setTagValue(int tag, String value) throws IOException
    {
        setTag(tag);
        // writeUTF throws UTFDataFormatException when the encoded string exceeds 65535 bytes, and
        // a null String fails with NullPointerException.
        out.writeUTF(value);
    }

    public void setTagValue(int tag, Date value) throws IOException
    {
        setTag(tag);
        // Example: new Date(1000) is written as 00 00 00 00 00 00 03 E8.
        out.writeLong(value.getTime());
    }

    public void setTagValue(int tag, byte[] value) throws IOException
    {
        setTag(tag);
        // Example: the array {0x2A} gives 00 00 00 01 2A after the tag.
        out.writeInt(value.length);
        out.write(value);
    }

    public void setTagValue(int tag, UserInfo value) throws IOException
    {
        setTag(tag);
        // Three strings in fixed order with no tags of their own; readUserInfo reads them back in
        // the same order.
        out.writeUTF(value.name);
        out.writeUTF(value.email);
        out.writeUTF(value.mobile);
    }

    /**
     * Ends the command with tag 0.
     */
    public void close() throws IOException
    {
        // Call once: each call appends another int32 0, and closing out does not stop later writes
        // reaching the ByteArrayOutputStream.
        setEndTag();
        out.close();
    }

    public byte[] toByteArray()
    {
        return buffer.toByteArray();
    }
}
