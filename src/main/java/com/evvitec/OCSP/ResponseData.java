/*
 * Models the signed portion of an OCSP response: version, responder identity, production time, the
 * list of per-certificate answers, and optional extensions. BasicOCSPResponse re-encodes it to
 * verify its signature, so its encoding must reproduce the signed bytes. The fields are matched by
 * index in template order.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ASN1Integer;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;

import java.util.Vector;

public class ResponseData extends Sequence
{

    public ASN1Integer version;
    public ResponderID responderID;                                                         // byName, byKey
    public GeneralizedTime producedAt;
    public SOSingleResponse responses;
    public Extensions responseExtensions;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        version = (ASN1Integer) v.get(0);
        responderID = (ResponderID) v.get(1);
        producedAt = (GeneralizedTime) v.get(2);
        responses = (SOSingleResponse) v.get(3);
        responseExtensions = (Extensions) v.get(4);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(5);
        v.add(version);
        v.add(responderID);
        v.add(producedAt);
        v.add(responses);
        v.add(responseExtensions);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        // The version is an explicitly tagged member under tag 0 with a default of 0, so an
        // encoding may leave it out.
        template.addDefaultExplicitMember(new ASN1Integer(0), 0);
        template.addMember(ResponderID.class);
        template.addMember(GeneralizedTime.class);
        template.addMember(SOSingleResponse.class);
        // Response extensions use explicit tag 1, following the version's tag 0.
        template.addExplicitOptionalMember(Extensions.class, 1);
        return template;
    }
}
