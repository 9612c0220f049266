/*
 * Checks the block parser returned by doPkcs1Decryption. A well-formed type 2 block yields the
 * bytes after the zero separator, while short padding, a missing separator or the wrong block type
 * must raise ParsingFailedException.
 */
package com.evvitec.signer.sdk.user;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evvitec.common.utils.Hex;

import org.junit.jupiter.api.Test;

class DecryptionFactoryTest {

    @Test
    void parsesAPkcs1Type2Block() throws Exception {
        SignerDecryption decryption = DecryptionFactory.doPkcs1Decryption(new byte[] {1, 2});
        // 00 02, eight non-zero padding bytes, 00, message
        assertArrayEquals(Hex.decode("cafe"), decryption.processDecryptedData(Hex.decode("00020102030405060708" + "00cafe")));
        // seven padding bytes, no separator, wrong block type
        assertThrows(SignerDecryption.ParsingFailedException.class,
                () -> decryption.processDecryptedData(Hex.decode("000201020304050607" + "00cafe")));
        // Here no zero follows the padding, so no separator is found and the message cannot be
        // located.
        assertThrows(SignerDecryption.ParsingFailedException.class,
                () -> decryption.processDecryptedData(Hex.decode("00020102030405060708cafe")));
        // The second byte 01 marks a type 1 block, which must be refused even though its padding
        // is otherwise valid.
        assertThrows(SignerDecryption.ParsingFailedException.class,
                () -> decryption.processDecryptedData(Hex.decode("00010102030405060708" + "00cafe")));
    }
}
