/*
 * Holds the optional accuracy of a time stamp as three integers and maps it to and from an ASN.1
 * sequence. getMembers, getTemplate and setMembers share one index order: seconds at 0, millis at
 * 1 and micros at 2. A field that is added or moved must change in all three.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

/**
 * Accuracy of a time stamp. seconds, millis and micros are all optional; millis and micros carry
 * implicit context tags [0] and [1].
 */
public class Accuracy extends Sequence {
    public ASN1Integer seconds;
    public ASN1Integer millis;
    public ASN1Integer micros;

    protected Vector getMembers() {
        Vector v = new Vector(3);
        v.add(seconds);
        v.add(millis);
        v.add(micros);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addOptionalMember(ASN1Integer.class);
        // The tags let millis and micros be told apart from each other and from seconds when some
        // of the three are left out, since all three are integers.
        t.addImplicitOptionalMember(ASN1Integer.class, 0);
        t.addImplicitOptionalMember(ASN1Integer.class, 1);
        return t;
    }

    protected void setMembers(Vector v)throws ASN1Exception {
        seconds = (ASN1Integer)v.get(0);
        millis = (ASN1Integer)v.get(1);
        micros = (ASN1Integer)v.get(2);
    }
}
