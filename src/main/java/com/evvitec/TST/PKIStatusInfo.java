/*
 * Carries a response status code, optional free text and optional failure bits, mapped to an ASN.1
 * sequence in the order status, statusString, failInfo. TimeStampResp.checkWith reads status and
 * treats only 0 and 1 as granted.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class PKIStatusInfo extends Sequence {
    public ASN1Integer status;
    public PKIFreeText statusString;
    public BitString failInfo;

    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(status);
        v.add(statusString);
        v.add(failInfo);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(ASN1Integer.class);
        // Only status is required, and the two optional members have different types, so they need
        // no tags.
        t.addOptionalMember(PKIFreeText.class);
        t.addOptionalMember(BitString.class);
        return t;
    }

    protected void setMembers(Vector v) throws ASN1Exception {
        status = (ASN1Integer) v.get(0);
        statusString = (PKIFreeText) v.get(1);
        failInfo = (BitString) v.get(2);
    }
}
