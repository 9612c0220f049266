/*
 * A sequence of object identifiers, one per extended key usage purpose, with no typed accessors of
 * its own.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.SequenceOf;

public class ExtKeyUsageSyntax extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return ObjectIdentifier.class;
    }
}
