/*
 * Models one entry of an OCSP request: the CertID being queried plus optional per-entry extensions
 * under explicit tag 0, matched by index in the template order.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extensions;

import java.util.Vector;

public class Request extends Sequence
{
    public CertID reqCert;
    public Extensions singleRequestExtensions;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        reqCert = (CertID) v.get(0);
        singleRequestExtensions = (Extensions) v.get(1);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(2);
        v.add(reqCert);
        v.add(singleRequestExtensions);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(CertID.class);
        // makeOCSPRequest sets only reqCert, so requests built there never carry per-entry
        // extensions.
        template.addExplicitOptionalMember(Extensions.class, 0);
        return template;
    }
}
