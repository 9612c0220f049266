/*
 * Checked exception for a response that could not be decrypted or that failed its MAC or framing
 * checks.
 */
package com.evvitec.signer.sdk.user.crypto;

public class DecryptFailedException extends Exception
{

    public DecryptFailedException(String s, Throwable e)
    {
        super(s, e);
    }

    public DecryptFailedException(String s)
    {
        super(s);
    }

}
