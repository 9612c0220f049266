/*
 * Wraps a response as a type identifier followed by an OCTET STRING of already-encoded bytes.
 * Nothing in this class decodes those bytes, so turning them into a typed response such as
 * BasicOCSPResponse happens separately, chosen by responseType.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class ResponseBytes extends Sequence
{

    public ObjectIdentifier responseType;
    public OctetString response;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        responseType = (ObjectIdentifier) v.get(0);
        response = (OctetString) v.get(1);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(2);
        v.add(responseType);
        v.add(response);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(ObjectIdentifier.class);
        template.addMember(OctetString.class);
        return template;
    }
}
