/*
 * Holds a time-stamp response, a status plus an optional token wrapped in ContentInfo, and checks
 * it against the request that produced it. checkWith runs its tests in a fixed order: status,
 * token shape, imprint, nonce, certificates, extensions, requested and accepted policy, generation
 * time, then signature. It returns the first failing ResponseCheck, and it raises ASN1Exception
 * for a missing argument or malformed token.
 */
package com.evvitec.TST;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.ASN1.GeneralizedTime;
import com.evvitec.ASN1.OIDs;
import com.evvitec.ASN1.ObjectIdentifier;
import com.evvitec.ASN1.Sequence;
import com.evvitec.ASN1.SequenceTemplate;
import com.evvitec.CMS.ContentInfo;
import com.evvitec.CMS.SignedData;
import com.evvitec.X509.X509Certificate;
import com.evvitec.crypto.hash.HashException;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.Vector;

public class TimeStampResp extends Sequence {
    public PKIStatusInfo status;
    public ContentInfo timeStampToken;

    protected Vector getMembers() {
        Vector v = new Vector(2);
        v.add(status);
        v.add(timeStampToken);
        return v;
    }

    protected SequenceTemplate getTemplate() throws ASN1Exception {
        SequenceTemplate t = new SequenceTemplate();
        t.addMember(PKIStatusInfo.class);
        t.addOptionalMember(ContentInfo.class);
        return t;
    }

    protected void setMembers(Vector v) throws ASN1Exception {
        status = (PKIStatusInfo)v.get(0);
        timeStampToken = (ContentInfo)v.get(1);
    }

    /**
     * Each value except CHECK_OK names a test in checkWith that can fail.
     */
    public static enum ResponseCheck {
        CHECK_OK,
        CHECK_NOT_GRANTED,
        CHECK_WRONG_HASH,
        CHECK_WRONG_NONCE,
        CHECK_NO_TSACERT,
        CHECK_UNEXPECTED_TSACERT,
        CHECK_UNEXPECTED_EXT,
        CHECK_WRONG_POLICY,
        CHECK_UNACCEPTED_POLICY,
        CHECK_TOO_LATE_TIME,
        CHECK_INVALID_SIGNATURE,
        CHECK_INVALID_DATE
    }

    /**
     * Returns CHECK_OK only when every test passes; req and maxToleratedTime are required, while a
     * null acceptedPolicies or null optional request field skips its test.
     */
    public ResponseCheck checkWith(
            TimeStampReq req,
            GeneralizedTime maxToleratedTime,
            X509Certificate tsaCert,
            ObjectIdentifier[] acceptedPolicies) throws ASN1Exception, GeneralSecurityException, ParseException, HashException {
        if (req == null) {
            throw new ASN1Exception("TimeStampReq is missing");
        }
        if (maxToleratedTime == null) {
            throw new ASN1Exception("maxToleratedTime is missing");
        }
        // 0 = granted, 1 = granted with modifications
        int status = this.status.status.getInteger();
        // Any other status, for example 2, ends the check before the token is looked at, since the
        // token is optional in the template.
        if (status != 0 && status != 1) {
            return ResponseCheck.CHECK_NOT_GRANTED;
        }
        if (timeStampToken == null) {
            throw new ASN1Exception("TimeStampToken is missing in response");
        }
        if (!timeStampToken.contentType.equals(OIDs.pkcs7_signedData)) {
            throw new ASN1Exception("TimeStampToken doesn't contains SignedData. Instead it conatins:" + timeStampToken.contentType);
        }
        SignedData sigData = (SignedData)timeStampToken.content.value;

        if (!sigData.encapContentInfo.eContentType.equals(OIDs.id_smime_ct_tstinfo)) {
            throw new ASN1Exception("SignedData doesn't contain TimeStampInfo");
        }

        TSTInfo tstInfo = new TSTInfo();
        // The tests below read this decoded content, which is the same byte value later passed to
        // signature verification.
        tstInfo.decode(sigData.encapContentInfo.eContent.value);
        if (!req.messageImprint.equals(tstInfo.messageImprint)) {
            return ResponseCheck.CHECK_WRONG_HASH;
        }

        // A nonce sent in the request must come back unchanged; without a request nonce, any nonce
        // in the token is ignored.
        if (req.nonce != null) {
            if (tstInfo.nonce == null) {
                return ResponseCheck.CHECK_WRONG_NONCE;
            }
            if (!req.nonce.equals(tstInfo.nonce)){
                return ResponseCheck.CHECK_WRONG_NONCE;
            }
        }

        // With certReq true, exactly one certificate must be present: none gives CHECK_NO_TSACERT
        // and two or more give CHECK_UNEXPECTED_TSACERT. With certReq false, any certificate is
        // unexpected.
        if (req.certReq != null) {
            if (req.certReq.value == true) {
                if (sigData.certificates == null || sigData.certificates.size() == 0) {
                    return ResponseCheck.CHECK_NO_TSACERT;
                }
                if (sigData.certificates.size() != 1) {
                    return ResponseCheck.CHECK_UNEXPECTED_TSACERT;
                }
            } else if (sigData.certificates != null && sigData.certificates.size() != 0) {
                return ResponseCheck.CHECK_UNEXPECTED_TSACERT;
            }
        }

        if (req.extensions != null) {
            if (tstInfo.extensions == null) {
                return ResponseCheck.CHECK_UNEXPECTED_EXT;
            }
            if (!req.extensions.equals(tstInfo.extensions)){
                return ResponseCheck.CHECK_UNEXPECTED_EXT;
            }
        }

        // A policy named in the request must be the one used; acceptedPolicies then limits the
        // allowed policies on its own terms.
        if (req.reqPolicy != null) {
            if (tstInfo.policy == null) {
                return ResponseCheck.CHECK_WRONG_POLICY;
            }
            if (!req.reqPolicy.equals(tstInfo.policy)) {
                return ResponseCheck.CHECK_WRONG_POLICY;
            }
        }

        // An empty array accepts no policy: the loop never runs, so any token fails with
        // CHECK_UNACCEPTED_POLICY.
        if (acceptedPolicies != null) {
            if (tstInfo.policy == null) {
                return ResponseCheck.CHECK_UNACCEPTED_POLICY;
            }
            boolean isPolicyAccepted = false;
            for (int i=0; i<acceptedPolicies.length; i++) {
                if (acceptedPolicies[i].equals(tstInfo.policy)) {
                    isPolicyAccepted = true;
                    break;
                }
            }
            if (!isPolicyAccepted) {
                return ResponseCheck.CHECK_UNACCEPTED_POLICY;
            }
        }

        tstInfo.genTime.checkDER();
        // The comparison is strict, so a genTime equal to maxToleratedTime counts as too late.
        if (!tstInfo.genTime.before(maxToleratedTime)) {
            return ResponseCheck.CHECK_TOO_LATE_TIME;
        }

        // The first SignerInfo is verified with the caller's tsaCert key over the content type and
        // bytes; the certificates in sigData are only counted above.
        if (!sigData.signerInfos.get(0).verify(tsaCert.getPublicKey(), sigData.encapContentInfo.eContentType, sigData.encapContentInfo.eContent.value)) {
            return ResponseCheck.CHECK_INVALID_SIGNATURE;
        }

        return ResponseCheck.CHECK_OK;
    }
}
