/*
 * A SEQUENCE OF X509Certificate whose typed get and add delegate to the inherited V list.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.SequenceOf;
import com.evvitec.X509.X509Certificate;

public class SOCertificate extends SequenceOf
{

    protected Class getMemberClass()
    {
        return X509Certificate.class;
    }

    public X509Certificate get(int index)
    {
        return (X509Certificate) V.get(index);
    }

    public void add(X509Certificate obj)
    {
        V.add(obj);
    }
}
