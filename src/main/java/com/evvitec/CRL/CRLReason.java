/*
 * An ASN.1 ENUMERATED type with named reason codes; no name uses 7, so the codes run 0 to 6 and
 * then 8 to 10.
 */
package com.evvitec.CRL;

import com.evvitec.ASN1.ASN1Enumerated;

public class CRLReason extends ASN1Enumerated
{

     /**
      * The codes are instance fields, not static constants, so reading one needs a CRLReason
      * object.
      */
     public int unspecified = 0;
     public int keyCompromise = 1;
     public int cACompromise = 2;
     public int affiliationChanged = 3;
     public int superseded = 4;
     public int cessationOfOperation = 5;
     public int certificateHold = 6;
     public int removeFromCRL = 8;
     public int privilegeWithdrawn = 9;
     public int aACompromise = 10;


}
