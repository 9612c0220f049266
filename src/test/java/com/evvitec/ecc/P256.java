/*
 * Holds the P-256 domain parameters as one DER-encoded explicit ECParameters structure. The
 * prime-field tests build that curve through Curve.decode, the same decoder any explicit parameter
 * set goes through.
 */
package com.evvitec.ecc;

import com.evvitec.util.ByteArray;

/**
 * P-256 as explicit ECParameters (X9.62, with seed and cofactor), the form Curve.decode reads.
 */
public final class P256 {
	public static final byte[] PARAMS = ByteArray.toByteArray(
		"3081f7020101302c06072a8648ce3d0101022100ffffffff00000001000000000000000000000000ffffffffffffffffffffffff"
		+ "305b0420ffffffff00000001000000000000000000000000fffffffffffffffffffffffc04205ac635d8aa3a93e7b3ebbd55769886bc"
		+ "651d06b0cc53b0f63bce3c3e27d2604b031500c49d360886e704936a6678e1139d26b7819f7e900441046b17d1f2e12c4247f8bce6e5"
		+ "63a440f277037d812deb33a0f4a13945d898c2964fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f502"
		+ "2100ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551020101");

	/**
	 * A private constructor, since the class only carries the constant.
	 */
	private P256() {
	}
}
