package com.evvitec.signer.sdk.user;

/**
 * Interface that must be implemented by the instances of SignerDecryption.
 */
public interface SignerDecryption {

    /**
     * Receives the result of decrypting getEncryption(). It throws ParsingFailedException when the
     * data cannot be unpacked.
     */
    byte[] processDecryptedData(byte[] theDecryption) throws ParsingFailedException;

    /**
     * @return the byte[] encryption
     */
    byte[] getEncryption();

    public static class ParsingFailedException extends Exception{

		private static final long serialVersionUID = 1L;

        public ParsingFailedException(String message) {
            super(message);
        }
    }

}
