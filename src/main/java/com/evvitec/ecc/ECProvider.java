/*
 * Registers the ECDSA signature engine under this provider, mapping the algorithm name to
 * ECDSAProvider.
 */
package com.evvitec.ecc;

import java.security.Provider;

/**
 * ECProvider.java
 *
*/
public class ECProvider
	extends Provider
{
	public ECProvider()
	{
		super("Evvitec ECC Provider", 1.0, "Evvitec ECC Provider");

		put("Signature.ECDSA", "com.evvitec.ecc.ECDSAProvider");
	}

}
