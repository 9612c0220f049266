package com.evvitec.X509;

import com.evvitec.ASN1.ASN1Integer;

/*
 * InhibitAnyPolicy ::= SkipCerts
 *
 * SkipCerts ::= INTEGER (0..MAX)
 *
 */
public class InhibitAnyPolicy extends ASN1Integer {

}
