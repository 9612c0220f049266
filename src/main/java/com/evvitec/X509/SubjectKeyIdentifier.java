package com.evvitec.X509;

import com.evvitec.ASN1.OctetString;

/**
 * Adds no behavior. The key identifier bytes are held as a plain OCTET STRING.
 */
public class SubjectKeyIdentifier extends OctetString {
//	SubjectKeyIdentifier ::= KeyIdentifier

/*
KeyIdentifier ::= OCTET STRING
*/
}
