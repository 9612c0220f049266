/*
 * Models the optional signature on an OCSP request: algorithm, signature bits, and an optional
 * certificate list under explicit tag 0. The fields are matched to the template by index.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.BitString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.misc.AlgorithmIdentifier;

import java.util.Vector;

public class OCSPSignature extends Sequence
{
    public AlgorithmIdentifier signatureAlgorithm;
    public BitString signature;
    public SOCertificate certs;

    protected void setMembers(Vector v) throws ASN1Exception
    {
        signatureAlgorithm = (AlgorithmIdentifier) v.get(0);
        signature = (BitString) v.get(1);
        certs = (SOCertificate) v.get(2);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(3);
        v.add(signatureAlgorithm);
        v.add(signature);
        v.add(certs);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(AlgorithmIdentifier.class);
        template.addMember(BitString.class);
        // This certificate list uses the same tag and type as the one in BasicOCSPResponse.
        template.addExplicitOptionalMember(SOCertificate.class, 0);
        return template;
    }
}
