/*
 * Models an access description as a two-member sequence: an object identifier naming the access
 * method, then a GeneralName saying where to reach it. The template fixes this order, and
 * setMembers and getMembers use the same indexes, 0 for the method and 1 for the location.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class AccessDescription extends Sequence {

    public ObjectIdentifier accessMethod;
    public GeneralName accessLocation;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        accessMethod = (ObjectIdentifier)v.get(0);
        accessLocation = (GeneralName)v.get(1);
    }

    @Override
    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(accessMethod);
        v.add(accessLocation);
        return v;
    }

    @Override
    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        template.addMember(GeneralName.class);
        return template;
    }
}
