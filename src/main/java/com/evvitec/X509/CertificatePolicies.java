/*
 * A sequence of PolicyInformation elements. getMemberClass drives decoding, and get casts each
 * stored element back.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class CertificatePolicies extends SequenceOf {
    @Override
    protected Class getMemberClass() {
        return PolicyInformation.class;
    }
     @Override
    public PolicyInformation get(int index) {
        return (PolicyInformation)V.get(index);
    }
    public void add(PolicyInformation obj) {
      V.add(obj);
    }
}
