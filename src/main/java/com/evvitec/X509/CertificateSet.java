package com.evvitec.X509;

import com.evvitec.ASN1.SetOf;

/**
 * SET OF CertificateChoices; get casts each member to CertificateChoices.
 */
public class CertificateSet extends SetOf {
    
    @Override
    protected Class getMemberClass() {
        return CertificateChoices.class;
    }
    public CertificateChoices get(int index) {
        return (CertificateChoices)V.get(index);
    }
    public void add(CertificateChoices obj) {
      V.add(obj);
    }
    /**
     * Wraps the certificate in a CertificateChoices so every element has the same type.
     */
    public void add(X509Certificate cert) {
      CertificateChoices cc = new CertificateChoices();
      cc.certificate = cert;
      V.add(cc);
    }
}
