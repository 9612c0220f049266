/*
 * Identifies the hash algorithms by integer code, which start_hash compares through toInt to
 * choose a state class. Codes 0 to 12 are used, with SHA224 added last as 12.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.constant.Constant;

public class HashType extends Constant {
  /**
   * Constructor
   */
  public HashType(int num, String name) {
    // The number must match one of the codes start_hash checks, or start_hash throws
    // HashException.
    super(num, name);
  }

  public static final HashType MDC1 = new HashType(0, "MDC1");

  public static final HashType MDC2 = new HashType(1, "MDC2");

  public static final HashType MDC4 = new HashType(2, "MDC4");

  public static final HashType SHA = new HashType(3, "SHA");

  public static final HashType MD4 = new HashType(4, "MD4");

  public static final HashType MD5 = new HashType(5, "MD5");

  public static final HashType RIPEMD160 = new HashType(6, "RIPEMD160");

  public static final HashType RIPEMD = new HashType(7, "RIPEMD");

  public static final HashType RIPEMD128 = new HashType(8, "RIPEMD128");

  public static final HashType SHA256 = new HashType(9, "SHA256");

  public static final HashType SHA384 = new HashType(10, "SHA384");

  public static final HashType SHA512 = new HashType(11, "SHA512");

  public static final HashType SHA224 = new HashType(12, "SHA224");
}
