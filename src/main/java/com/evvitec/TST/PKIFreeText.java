/*
 * A sequence whose members are all decoded as UTF8String text.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.SequenceOf;
import com.evvitec.ASN1.UTF8String;

public class PKIFreeText extends SequenceOf {

    protected Class getMemberClass() {
        return UTF8String.class;
    }
}
