/*
 * Wraps each command in an authenticated, encrypted frame and unwraps the matching response, using
 * keys derived from the SRP shared secret. A frame is a 2-byte SEQUENCE_NUMBER tag, a 4-byte
 * length of 4, a 4-byte sequence number, the payload, and then a 16-byte MAC over all of that, and
 * the whole frame is encrypted. Commands and responses must strictly alternate: encryptCommand
 * stamps the current counter n, and getVerifiedResponse requires n+1 and then advances the counter
 * by two.
 */
package com.evvitec.signer.sdk.user.crypto;

import com.evvitec.common.utils.ByteArrays;

import java.util.Arrays;

public class KeyStateHandler
{

    /**
     * Stored by reference, so updateSrpSecret also changes the caller's array.
     */
    private volatile byte[] srpSecret;
    /**
     * Even numbers go on commands and odd numbers on responses. For example, command 0 expects
     * response 1, and the next command uses 2.
     */
    private int sequenceNumber;

    /**
     * Writes big-endian, so 0x00000104 becomes 00 00 01 04.
     */
    private void writeNetworkInt(byte[] buffer, int index, int val)
    {
        buffer[index] = ((byte)((val >> 24) & 0xFF));
        buffer[index + 1] = ((byte)((val >> 16) & 0xFF));
        buffer[index + 2] = ((byte)((val >> 8) & 0xFF));
        buffer[index + 3] = ((byte)(val & 0xFF));
    }

    private static int readNetworkInt(byte[] buffer, int index)
    {
        return ((buffer[index] & 0xff) << 24) |
               ((buffer[index + 1] & 0xff) << 16) |
               ((buffer[index + 2] & 0xff) << 8) |
               (buffer[index + 3] & 0xff);
    }

    private static short getNetworkShort(byte[] buffer, int index)
    {
        return (short)(((buffer[index] & 0xFF) << 8) | (buffer[index + 1] & 0xFF));
    }

    private static void writeNetworkShort(byte[] buffer, int index, final short val)
    {
        buffer[index] = ((byte)((val >> 8) & 0xFF));
        buffer[index + 1] = ((byte)(val & 0xFF));
    }

    public KeyStateHandler(final byte[] srpSecret)
    {
        this.srpSecret = srpSecret;
        this.sequenceNumber = 0;
    }

    /**
     * XORs the new value into the existing array in place, so newSrpSecret must be at least as
     * long as the current secret. Keys are re-derived on every encrypt and verify, so the change
     * applies from the next command.
     */
    public void updateSrpSecret(final byte[] newSrpSecret)
    {
        for(int i = 0; i < srpSecret.length; i++)
        {
            srpSecret[i] = (byte)(srpSecret[i] ^ newSrpSecret[i]);
        }
    }

    public byte[] encryptCommand(final byte[] command)
    {
        final byte[] encKey = ClientSrp.getEncKey(srpSecret);
        final byte[] macKey = ClientSrp.getMacKey(srpSecret);

        // The 10 header bytes are the tag (2), length (4) and sequence number (4).
        final byte[] finalCmd = new byte[command.length + 10];

        writeNetworkShort(finalCmd, 0, UserProtocolCommandTag.SEQUENCE_NUMBER.getValue());
        writeNetworkInt(finalCmd, 2, 4);
        writeNetworkInt(finalCmd, 6, sequenceNumber);

        System.arraycopy(command, 0, finalCmd, 10, command.length);

        // The MAC covers both header and payload, so a changed sequence number fails verification.
        byte[] mac = CryptoUtils.createMac(macKey, finalCmd);

        byte[] macCmd = new byte[finalCmd.length + 16]; // mac length is 16 bytes
        System.arraycopy(finalCmd, 0, macCmd, 0, finalCmd.length);
        System.arraycopy(mac, 0, macCmd, finalCmd.length, mac.length);

        return CryptoUtils.encrypt(encKey, macCmd);
    }


    public byte[] getVerifiedResponse(byte[] response) throws DecryptFailedException
    {

        final byte[] encKey = ClientSrp.getEncKey(srpSecret);
        final byte[] macKey = ClientSrp.getMacKey(srpSecret);

        // The MAC is checked on the decrypted frame, mirroring the MAC-then-encrypt order of
        // encryptCommand.
        final byte[] decrypted = CryptoUtils.decrypt(encKey, response);

        // The last 16 bytes are the MAC, and the rest is header plus payload.
        final byte[] macContainer = ByteArrays.resize(decrypted, decrypted.length - 16);
        final byte[] mac = ByteArrays.extract(decrypted, decrypted.length - 16);
        final byte[] macKnown = CryptoUtils.createMac(macKey, macContainer);

        if(!Arrays.equals(mac, macKnown))
        {
            throw new DecryptFailedException("Mac failed");
        }

        // verify the sequence number and length are correct
        short tag = getNetworkShort(macContainer, 0);
        if(UserProtocolResponseTag.SEQUENCE_NUMBER.getValue() != tag)
        {
            throw new DecryptFailedException("Invalid response format");
        }
        if(4 != readNetworkInt(macContainer, 2))
        {
            throw new DecryptFailedException("Invalid response format");
        }
        // A response must carry the number right after the one sent with the command. A repeated
        // or out-of-order response fails here and leaves the counter unchanged.
        if(sequenceNumber + 1 != readNetworkInt(macContainer, 6))
        {
            throw new DecryptFailedException("Invalid response sequence, replay attack?");
        }
        sequenceNumber += 2; // one number for the command, one for the response
        // skip the first 10 bytes for the sequence field ...
        return ByteArrays.extract(macContainer, 10);
    }


    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

}
