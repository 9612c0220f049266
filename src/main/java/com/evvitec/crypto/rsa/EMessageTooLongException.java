/*
 * Checked signature exception thrown when a message is too long for the signing modulus.
 */
package com.evvitec.crypto.rsa;

import java.security.SignatureException;

public class EMessageTooLongException extends SignatureException {
}
