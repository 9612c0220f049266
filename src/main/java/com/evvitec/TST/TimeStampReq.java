/*
 * Builds and reads a time-stamp request: a version, the imprint of the data to stamp, and an
 * optional policy, nonce, certificate flag and extensions, as a six-member ASN.1 sequence.
 * TimeStampResp.checkWith compares a response with these fields, and a null optional field there
 * skips its check.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;

import java.util.Vector;

public class TimeStampReq extends Sequence {
    public ASN1Integer version;
    public MessageImprint messageImprint;
    public ObjectIdentifier reqPolicy;
    public ASN1Integer nonce;
    public ASN1Boolean certReq;
    public Extensions extensions;

    protected Vector getMembers() {
        Vector v = new Vector(6);
        v.add(version);
        v.add(messageImprint);
        v.add(reqPolicy);
        v.add(nonce);
        v.add(certReq);
        v.add(extensions);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(ASN1Integer.class);
        t.addMember(MessageImprint.class);
        t.addOptionalMember(ObjectIdentifier.class);
        t.addOptionalMember(ASN1Integer.class);
        // checkWith treats a null certReq as no constraint, while an explicit false forbids any
        // certificate in the response.
        t.addDefaultMember(new ASN1Boolean(false));
        t.addImplicitOptionalMember(Extensions.class, 0);
        return t;
    }

    /**
     * Positions 0 to 5 follow getTemplate; extensions at 5 is the member that carries implicit tag
     * 0.
     */
    protected void setMembers(Vector v) throws ASN1Exception {
        version = (ASN1Integer)v.get(0);
        messageImprint = (MessageImprint)v.get(1);
        reqPolicy = (ObjectIdentifier)v.get(2);
        nonce = (ASN1Integer)v.get(3);
        certReq = (ASN1Boolean)v.get(4);
        extensions = (Extensions)v.get(5);
    }
}
