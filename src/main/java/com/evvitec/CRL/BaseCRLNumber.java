/*
 * An ASN.1 INTEGER type that adds no fields or behaviour to ASN1Integer.
 */
package com.evvitec.CRL;

import com.evvitec.ASN1.ASN1Integer;

public class BaseCRLNumber extends ASN1Integer
{

}
