/*
 * Models an OCSP request as a SEQUENCE of the to-be-signed request and an optional signature under
 * explicit tag 0. makeOCSPRequest fills tbsRequest for one certificate, optionally adds a nonce
 * extension, and returns the encoding of the whole object.
 */
package com.evvitec.OCSP;

import com.evvitec.ASN1.ASN1Boolean;
import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.OctetString;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.X509.Extension;
import com.evvitec.X509.Extensions;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;
import com.evvitec.crypto.hash.HashType;

import java.util.Vector;

public class OCSPRequest extends Sequence
{
    public TBSRequest tbsRequest;
    public OCSPSignature optionalSignature;

    /**
     * Replaces any previous tbsRequest with a new one holding exactly one Request, whose CertID is
     * built from the certificate, hash type and precomputed issuer key hash. A null nonce means no
     * extensions are added.
     */
    public byte[] makeOCSPRequest(X509Certificate X509Cert, HashType hashAlg, byte[] issuerKeyHash, byte[] nonce) throws ASN1Exception, HashException
    {
        CertID reqCert = new CertID();
        reqCert.setFromCertificates(X509Cert, hashAlg, issuerKeyHash);

        Request request = new Request();
        request.reqCert = reqCert;
        tbsRequest = new TBSRequest();
        tbsRequest.requestList = new SORequest();
        tbsRequest.requestList.add(request);

        // A nonce is wrapped as a non-critical extension whose value is the raw nonce bytes inside
        // an OCTET STRING.
        if (nonce != null)
        {
            Extension nonceext = new Extension();
            nonceext.critical = new ASN1Boolean(false);
            nonceext.extnId = new ObjectIdentifier(OIDs.RFC2560_ocspNonce);
            nonceext.extnValue = new OctetString(nonce);

            // The new TBSRequest starts with no extensions, so the list is created before the
            // nonce is appended.
            if (tbsRequest.requestExtensions == null)
                tbsRequest.requestExtensions = new Extensions();

            tbsRequest.requestExtensions.add(nonceext);
        }

        // optionalSignature is never set here, so a fresh object encodes without a signature.
        return this.encode();
    }

    protected void setMembers(Vector v) throws ASN1Exception
    {
        tbsRequest = (TBSRequest) v.get(0);
        optionalSignature = (OCSPSignature) v.get(1);
    }

    protected Vector getMembers()
    {
        Vector v = new Vector(2);
        v.add(tbsRequest);
        v.add(optionalSignature);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception
    {
        SequenceTemplate template = new SequenceTemplate();
        template.addMember(TBSRequest.class);
        template.addExplicitOptionalMember(OCSPSignature.class, 0);
        return template;
    }


}
