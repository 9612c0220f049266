/*
 * Frames user commands and responses on a byte stream: each frame is a four-byte ASCII magic
 * header, a big-endian int length and a body. A command body is a 16-byte client address followed
 * by the payload, and its length counts both; a response body is only the payload.
 * hasCompleteCommand peeks at the header so a caller can wait until a whole command has arrived
 * before calling deserializeCommand. No state is kept between calls.
 */
package com.evvitec.signer.api.user.protocol;

import com.evvitec.signer.api.user.message.UserCommand;
import com.evvitec.signer.api.user.message.UserProtocolType;
import com.evvitec.signer.api.user.message.UserResponse;
import com.evvitec.signer.api.user.message.UserResponseType;
import com.evvitec.signer.common.exceptions.SignerException;
import com.evvitec.signer.common.protocol.Command;
import com.evvitec.signer.common.protocol.Protocol;
import com.evvitec.signer.common.protocol.Response;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UserProtocol implements Protocol {

    @Override
    public void serializeCommand(OutputStream outstream, Command command)
            throws IOException, SignerException {
        // Commands of any other type are ignored, and nothing is written.
        if (command instanceof UserCommand) {
            UserCommand userCommand = (UserCommand)command;
            DataOutputStream dos = new DataOutputStream(outstream);
            dos.writeBytes(userCommand.getCommandType().getHeader());
            byte[] payload = userCommand.toByteArray();
            if (payload == null) {
                payload = new byte[0];
            }
            // The length counts the 16 address bytes too, so a 10-byte payload writes 26, making a
            // 34-byte frame in all.
            dos.writeInt(payload.length + 16);
            // These bytes fill the client address slot that deserializeCommand reads before the
            // payload.
            dos.write(new byte[16]);  /* 16 zero bytes ahead of the payload */
            dos.write(payload);
        }
    }

    @Override
    public Command deserializeCommand(InputStream instream) throws IOException {
        DataInputStream dis = new DataInputStream(instream);
        byte[] magic = new byte[4];
        dis.readFully(magic);
        String magicString = new String(magic, "ASCII");
        UserProtocolType type = UserProtocolType.valueOfHeader(magicString);

        if (type == null) {
            throw new IOException("User command protocol magic (" + magicString + ") is unknown");
        }

        int length = dis.readInt();

        // Rejects any length too short to hold the 16 address bytes; a length of 10 would
        // otherwise give a negative array size.
        if (length < 16) {
            throw new IOException("Length cannot be negative");
        }

        byte[] payload = new byte[length - 16];
        byte[] clientAddress = new byte[16];
        // The address is read before the payload to match the frame order; readFully throws
        // EOFException if the stream ends early.
        dis.readFully(clientAddress);
        dis.readFully(payload);

        return new UserCommand(type, payload, clientAddress);
    }

    @Override
    public void serializeResponse(OutputStream outstream, Response response)
            throws IOException, SignerException {
        if (response instanceof UserResponse) {
            UserResponse userResponse = (UserResponse)response;
            DataOutputStream dos = new DataOutputStream(outstream);
            dos.writeBytes(userResponse.getResponseType().getHeader());
            byte[] payload = userResponse.toByteArray();
            if (payload == null) {
                payload = new byte[0];
            }
            // Unlike a command, the response length is the payload length alone.
            dos.writeInt(payload.length);
            dos.write(payload);
        }
    }

    @Override
    public Response deserializeResponse(InputStream instream) throws IOException {
        DataInputStream dis = new DataInputStream(instream);
        byte[] magic = new byte[4];
        dis.readFully(magic);
        String magicString = new String(magic, "ASCII");
        UserResponseType type = UserResponseType.valueOfHeader(magicString);

        if (type == null) {
            throw new IOException("User response protocol magic (" + magicString + ") is unknown");
        }

        int length = dis.readInt();

        if (length < 0) {
            throw new IOException("Length cannot be negative");
        }

        byte[] payload = new byte[length];
        dis.readFully(payload);
        return new UserResponse(type, payload);
    }

    @Override
    public boolean hasCompleteCommand(InputStream instream) throws IOException {
        // The read limit of 8 covers the magic and length ints. The stream must support mark and
        // reset, and the finally block rewinds it so deserializeCommand sees the header again.
        instream.mark(8);
        try {
            int currentAvailable = instream.available();

            if (currentAvailable < 8) {
                return false;
            }

            DataInputStream dis = new DataInputStream(instream);
            dis.readInt();  /* Discard magic int */
            int length = dis.readInt();

            // Example: with 34 bytes available and a length of 26, 8 plus 26 is 34, so the command
            // counts as complete.
            return (8 + length <= currentAvailable);
        } finally {
            instream.reset();
        }
    }
}
