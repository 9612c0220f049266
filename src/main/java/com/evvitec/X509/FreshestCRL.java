package com.evvitec.X509;

/* 
 * id-ce-freshestCRL OBJECT IDENTIFIER  ::=  { id-ce 46 }
 *
 * FreshestCRL ::= CRLDistributionPoints
 */
public class FreshestCRL extends CRLDistributionPoints {

}
