/*
 * A SEQUENCE OF SingleResponse holding the per-certificate answers in ResponseData, with typed get
 * and add over the inherited V list.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.SequenceOf;

public class SOSingleResponse extends SequenceOf     // Sequence of , part of ResponseData
{

    protected Class getMemberClass()
    {
        return SingleResponse.class;
    }

    public SingleResponse get(int index)
    {
        return (SingleResponse) V.get(index);
    }

    public void add(SingleResponse obj)
    {
        V.add(obj);
    }


}
