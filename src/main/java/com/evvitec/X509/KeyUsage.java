/*
 * A BIT STRING of key usage flags. Each int field holds the bit position of one flag from the
 * definition below, numbered 0 through 8. The fields are instance values and are not read anywhere
 * in this class.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.BitString;

/*
 *    KeyUsage ::= BIT STRING {
 *                                 digitalSignature        (0),
 *                                 nonRepudiation          (1),
 *                                 keyEncipherment         (2),
 *                                 dataEncipherment        (3),
 *                                 keyAgreement            (4),
 *                                 keyCertSign             (5),
 *                                 cRLSign                 (6),
 *                                 encipherOnly            (7),
 *                                 decipherOnly            (8) }
 */
public class KeyUsage extends BitString {

	public int digitalSignature = 0;
	/**
	 * contentCommitment and nonRepudiation share position 1, so either name selects the same bit.
	 */
	public int contentCommitment = 1;
	public int nonRepudiation = 1;
	public int keyEncipherment = 2;
	public int dataEncipherment = 3;
	public int keyAgreement = 4;
	public int keyCertSign = 5;
	public int cRLSign = 6;
	public int encipherOnly = 7;
	public int decipherOnly = 8;

}
