/*
 * A sequence of DistributionPoint elements. getMemberClass tells decoding which type to build, and
 * get and add work on the underlying vector.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;

public class CRLDistributionPoints extends SequenceOf {

    @Override
    protected Class getMemberClass() {
        return DistributionPoint.class;
    }

    @Override
    public DistributionPoint get(int index) {
        return (DistributionPoint)V.get(index);
    }
    
    public void add(DistributionPoint obj) {
      V.add(obj);
    }
}
