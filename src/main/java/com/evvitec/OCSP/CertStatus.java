/*
 * Models a CHOICE of three implicitly tagged alternatives: good is NULL under tag 0, revoked is
 * RevokedInfo under tag 1, and unknown is NULL under tag 2. good and unknown have the same type,
 * so only the tag tells them apart. The tag numbers in getTemplate must stay aligned with the
 * field order in setMembers and getMembers.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Null;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;

import java.util.Vector;

public class CertStatus extends Choice
{
    public ASN1Null good;
    public RevokedInfo revoked;
    public ASN1Null unknown;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        good = (ASN1Null) v.get(0);
        revoked = (RevokedInfo) v.get(1);
        unknown = (ASN1Null) v.get(2);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(3);
        v.add(good);
        v.add(revoked);
        v.add(unknown);
        return v;
    }

    protected ChoiceTemplate getTemplate() throws ASN1Exception
    {
        ChoiceTemplate template = new ChoiceTemplate();
        template.addImplicitMember(ASN1Null.class, 0);
        template.addImplicitMember(RevokedInfo.class, 1);
        template.addImplicitMember(ASN1Null.class, 2);
        return template;
    }
}
