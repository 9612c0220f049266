/*
 * Models the outer OCSP reply: a status enumeration followed by optional response bytes under
 * explicit tag 0. setMembers and getMembers match the template order by index.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;

import java.util.Vector;

public class OCSPResponse extends Sequence
{
    public OCSPResponseStatus  responseStatus;
    public ResponseBytes responseBytes;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        responseStatus = (OCSPResponseStatus) v.get(0);
        responseBytes = (ResponseBytes) v.get(1);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(2);
        v.add(responseStatus);
        v.add(responseBytes);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(OCSPResponseStatus.class);
        // The response bytes are optional, so a reply that carries only a status is still well
        // formed.
        template.addExplicitOptionalMember(ResponseBytes.class, 0);
        return template;
    }

}
