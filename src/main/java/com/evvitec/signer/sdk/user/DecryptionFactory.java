/*
 * Builds SignerDecryption objects that carry the given encrypted bytes and turn the bytes passed
 * to processDecryptedData into a message, either by removing PKCS#1 padding or by returning them
 * as they are.
 */
package com.evvitec.signer.sdk.user;

import com.evvitec.common.utils.ByteArrays;

public class DecryptionFactory {

    /**
     * Extracts the message from a PKCS#1 encoded message.
     */
    private static byte[] parsePKCS1EncodedMessage(byte[] message) throws SignerDecryption.ParsingFailedException {
        // A valid block starts with bytes 0 and 2; null or fewer than 5 bytes is rejected at once.
        if (message == null || message.length < 5 || message[0] != 0 || message[1] != 2) {
            throw new SignerDecryption.ParsingFailedException("Data parsing failed: Data does not appear to be PKCS#1 encoded");
        }
        // Scans from the third byte for the first zero, which separates the padding from the
        // message.
        int index = 2;
        while (index < message.length && message[index] != 0) {
            index++;
        }
        // No separator, or one before index 10, means fewer than eight padding bytes: a zero at
        // index 6 is rejected, one at index 10 is accepted.
        if (index == message.length || index < 10) {
            throw new SignerDecryption.ParsingFailedException("Parsing failed: Could not extract message from PKCS#1 encoded data");
        }
        // The message begins one byte after the separator.
        return ByteArrays.extract(message, index + 1);
    }

    /**
     * Perform a PKCS#1 decryption
     */
    public static SignerDecryption doPkcs1Decryption(final byte[] encryption) {
        // The array is captured as given and returned by reference, not copied.
        return new SignerDecryption() {

            public byte[] processDecryptedData(byte[] message) throws ParsingFailedException {
                return parsePKCS1EncodedMessage(message);
            }

            public byte[] getEncryption() {
                return encryption;
            }

        };
    }

    /**
     * Perform a raw SignerDecryption
     */
    public static SignerDecryption doRawDecryption(final byte[] encryption) {
        return new SignerDecryption() {

            // No parsing is done, so this variant never throws ParsingFailedException.
            public byte[] processDecryptedData(byte[] message) {
                return message;
            }

            public byte[] getEncryption() {
                return encryption;
            }
        };
    }
}
