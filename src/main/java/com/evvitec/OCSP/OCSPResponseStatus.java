/*
 * An ASN.1 ENUMERATED that holds the responder's overall status. The codes are static constants,
 * and no name is given to 4.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Enumerated;

public class OCSPResponseStatus extends ASN1Enumerated
{

    public static final int successful = 0;               // Response has valid confirmations
    public static final int malformedRequest = 1;         // Illegal confirmation request
    public static final int internalError = 2;            // Internal error in issuer
    public static final int tryLater = 3;                 // Try again later
    public static final int sigRequired = 5;              // Must sign the request
    public static final int unauthorized = 6;             // Request unauthorized

}
