/*
 * Models revocation details: a required revocation time and an optional reason code, matched by
 * index in template order.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Enumerated;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class RevokedInfo extends Sequence
{
    public GeneralizedTime revocationTime;
    public ASN1Enumerated revocationReason;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        revocationTime = (GeneralizedTime) v.get(0);
        revocationReason = (ASN1Enumerated) v.get(1);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(2);
        v.add(revocationTime);
        v.add(revocationReason);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(GeneralizedTime.class);
        // The reason is read as a plain ASN1Enumerated under explicit tag 0, not as CRLReason, so
        // callers read its raw value.
        template.addExplicitOptionalMember(ASN1Enumerated.class, 0);
        return template;
    }
}
