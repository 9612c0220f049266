/*
 * Wraps an X509Certificate as a CHOICE with a single alternative, so the certificate is its only
 * member. CertificateSet uses this wrapper for each element of a certificate set.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.Choice;
import com.evvitec.ASN1.ChoiceTemplate;

import java.util.Vector;

public class CertificateChoices extends Choice {

    public X509Certificate certificate;

    @Override
    protected void setMembers(Vector v) throws ASN1Exception {
        certificate = (X509Certificate)v.get(0);
    }

    @Override
    protected Vector getMembers() throws ASN1Exception {
        Vector v = new Vector(1);
        v.add(certificate);
        return v;
    }

    @Override
    public ChoiceTemplate getTemplate() throws ASN1Exception {
        ChoiceTemplate template = new ChoiceTemplate();
        template.addMember(X509Certificate.class);
        return template;
    }
}
