/*
 * Holds the signed content of a time-stamp token, mapped to an ASN.1 sequence of ten members: five
 * required fields, then accuracy, ordering, nonce, tsa and extensions. TimeStampResp.checkWith
 * decodes one from the SignedData content and checks its imprint, nonce, extensions, policy and
 * genTime against the request. The ten positions must keep one order across getMembers,
 * getTemplate and setMembers.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;
import com.evvitec.X509.GeneralName;

import java.util.Vector;

public class TSTInfo extends Sequence {
    public ASN1Integer version;
    public ObjectIdentifier policy;
    public MessageImprint messageImprint;
    public ASN1Integer serialNumber;
    public GeneralizedTime genTime;
    public Accuracy accuracy;
    public ASN1Boolean ordering;
    public ASN1Integer nonce;
    public GeneralName tsa;
    public Extensions extensions;

    protected Vector getMembers() {
        Vector v = new Vector(10);
        v.add(version);
        v.add(policy);
        v.add(messageImprint);
        v.add(serialNumber);
        v.add(genTime);
        v.add(accuracy);
        v.add(ordering);
        v.add(nonce);
        v.add(tsa);
        v.add(extensions);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(ASN1Integer.class);
        t.addMember(ObjectIdentifier.class);
        t.addMember(MessageImprint.class);
        t.addMember(ASN1Integer.class);
        t.addMember(GeneralizedTime.class);
        t.addOptionalMember(Accuracy.class);
        // ordering is the only member with a default, false, so an encoding that leaves it out
        // still yields a value here.
        t.addDefaultMember(new ASN1Boolean(false));
        t.addOptionalMember(ASN1Integer.class);
        // tsa is wrapped in explicit tag 0 and extensions carries implicit tag 1. These tags keep
        // the two apart from the untagged optional members before them.
        t.addExplicitOptionalMember(GeneralName.class, 0);
        t.addImplicitOptionalMember(Extensions.class, 1);
        return t;
    }

    /**
     * Casts follow the template positions; an index out of step would raise a ClassCastException
     * here.
     */
    protected void setMembers(Vector v) throws ASN1Exception {
        version = (ASN1Integer)v.get(0);
        policy = (ObjectIdentifier)v.get(1);
        messageImprint = (MessageImprint)v.get(2);
        serialNumber = (ASN1Integer)v.get(3);
        genTime = (GeneralizedTime)v.get(4);
        accuracy = (Accuracy)v.get(5);
        ordering = (ASN1Boolean)v.get(6);
        nonce = (ASN1Integer)v.get(7);
        tsa = (GeneralName)v.get(8);
        extensions = (Extensions)v.get(9);
    }
}
