/*
 * Padding modes passed to HashState.stop_hash and through it to each state's pad method. Each one
 * pairs a fixed number with a label through Constant.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.constant.Constant;

public class HashPadMode extends Constant {

  /**
   * Public, so other modes can be made, but the numbers 0 to 5 are already used by the constants
   * below.
   */
  public HashPadMode(int num, String name) {
    super(num, name);
  }

  /** Padding mode MDCx */
  public static final HashPadMode MDC = new HashPadMode(0, "MDC");

  /** Padding mode MDCx */
  public static final HashPadMode MDCFF16 = new HashPadMode(1, "MDCFF16");

  /** Message length must be multiple of the block's length or error will be generated. */
  public static final HashPadMode NOPAD = new HashPadMode(2, "NOPAD");

  /** Message length must be standard message. */
  public static final HashPadMode IMPPAD = new HashPadMode(3, "IMPPAD");

  /** Padding mode method 1 */
  public static final HashPadMode MDCmethod1 = new HashPadMode(4, "MDCmethod1");

  /** Padding mode method 2 */
  public static final HashPadMode MDCmethod2 = new HashPadMode(5, "MDCmethod2");
}
