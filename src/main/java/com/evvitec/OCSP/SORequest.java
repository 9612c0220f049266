/*
 * A SEQUENCE OF Request whose typed get and add delegate to the inherited V list. makeOCSPRequest
 * fills it with a single entry.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.SequenceOf;

public class SORequest extends SequenceOf
{
    // SEQUENCE OF Request

    protected Class getMemberClass()
    {
        return Request.class;
    }

    public Request get(int index)
    {
        return (Request) V.get(index);
    }

    public void add(Request obj)
    {
        V.add(obj);
    }
}
