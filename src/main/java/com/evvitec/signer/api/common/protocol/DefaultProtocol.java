/*
 * Frames each command or response as a four-byte magic number taken from the protocol identifier,
 * then a four-byte length, then that many bytes of Java serialization. Readers check the magic
 * number and length, read the whole body, and deserialize it under a filter that limits array
 * sizes and the allowed classes. hasCompleteCommand lets a caller peek at buffered input to see
 * whether a full frame has arrived before calling deserializeCommand, which otherwise blocks until
 * the body is read.
 */
package com.evvitec.signer.api.common.protocol;

import com.evvitec.signer.common.protocol.Command;
import com.evvitec.signer.common.protocol.Protocol;
import com.evvitec.signer.common.protocol.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DefaultProtocol implements Protocol {

    // Longest frame body read, far above any command or response
    private static final int MAX_LENGTH = 16 * 1024 * 1024;
    // The classes commands and responses are made of (an ErrorResponse's exceptions included); no others
    private static final String CLASSES = ";com.evvitec.signer.**;java.lang.Enum;java.lang.Throwable;java.lang.Exception"
            + ";java.lang.StackTraceElement;java.util.ArrayList;java.util.Collections$EmptyList;java.lang.Object;!*";

    private final ProtocolIdentifier protocolIdentifier;
    public DefaultProtocol(ProtocolIdentifier protocolIdentifier) {
        super();
        this.protocolIdentifier = protocolIdentifier;
    }

    private final int getMagicNumber() {
	    return protocolIdentifier.getIdentifier();
    }
    
    public Command deserializeCommand(InputStream inStream) throws IOException {
        DataInputStream in = new DataInputStream(inStream);
        // A peer using another protocol identifier fails here, before any length or body is read.
        if (in.readInt()!=this.getMagicNumber()) {
            throw new IOException("Unexpected command format.");
        }
        Command command = null;
        int length = in.readInt();
        // The length is checked before the buffer is allocated, so a corrupt length cannot demand
        // more than 16 MiB.
        if (length < 0 || length > MAX_LENGTH) {
            throw new IOException("Unexpected command length.");
        }
        byte[] buf = new byte[length];
        in.readFully(buf,0,length);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
        // no array holds more elements than the frame has bytes
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxarray=" + length + CLASSES));
        try{
            // An object of an allowed class that is not a Command makes this cast throw
            // ClassCastException, which is not caught here.
            command = (Command)ois.readObject();
        }
        catch(java.lang.ClassNotFoundException e){
            throw new IOException("Unknown command.");            
        }
        return command;
    }
    
    public void serializeCommand(OutputStream outStream, Command command) throws IOException {
        DataOutputStream out = new DataOutputStream(outStream);
        out.writeInt(this.getMagicNumber());
        // The object is serialized into memory first because its length must be written before the
        // body.
        ByteArrayOutputStream serializedOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(serializedOut);
        oos.writeObject(command);
        out.writeInt(serializedOut.size());
        out.write(serializedOut.toByteArray());
    }
    
    public Response deserializeResponse(InputStream inStream) throws IOException {
        DataInputStream in = new DataInputStream(inStream);
        if (in.readInt()!=this.getMagicNumber()) {
            throw new IOException("Unexpected command format.");
        }
        Response response = null;
        int length = in.readInt();
        if (length < 0 || length > MAX_LENGTH) {
            throw new IOException("Unexpected response length.");
        }
        byte[] buf = new byte[length];
        in.readFully(buf,0,length);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(buf));
        // no array holds more elements than the frame has bytes
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("maxarray=" + length + CLASSES));
        try{
            response = (Response)ois.readObject();
        }
        catch(java.lang.ClassNotFoundException e){
            throw new IOException("Unknown response object.");            
        }
        return response;
    }
    
    public void serializeResponse(OutputStream outStream, Response response) throws IOException {
        DataOutputStream out = new DataOutputStream(outStream);
        out.writeInt(this.getMagicNumber());
        ByteArrayOutputStream serializedOut = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(serializedOut);
        oos.writeObject(response);
        out.writeInt(serializedOut.size());
        out.write(serializedOut.toByteArray());        
    }

    public boolean hasCompleteCommand(InputStream in) throws IOException {
        // Needs a stream that supports mark and reset, such as a BufferedInputStream. The reset in
        // the finally block puts back the eight header bytes, so the whole frame can be read
        // later.
        in.mark(8);
        try {
            int available = in.available();
            if (available < 8) return false;
            DataInputStream din =
                new DataInputStream(in);
            // skip the magic number
            din.readInt();
            int length = din.readInt();
            // available counts only bytes readable without blocking. With 20 available and a
            // length of 12, 8 + 12 = 20 and the frame is complete; a length of 13 returns false.
            return 8 + length <= available;
        } finally {
            in.reset();
        }
    }
}
