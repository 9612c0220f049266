/*
 * Represents basic constraints as a sequence of a CA flag and an optional integer path length
 * limit. The members are read and written at indexes 0 and 1, in template order.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class BasicConstraints extends Sequence {

    public ASN1Boolean Ca;
    public ASN1Integer pathLenConstraint;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        Ca = (ASN1Boolean)v.get(0);
        pathLenConstraint = (ASN1Integer)v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(Ca);
        v.add(pathLenConstraint);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        // The CA flag is declared with default false, and pathLenConstraint may be missing
        // entirely.
        template.addDefaultMember(new ASN1Boolean(false));
        template.addOptionalMember(ASN1Integer.class);
        return template;
    }
}
