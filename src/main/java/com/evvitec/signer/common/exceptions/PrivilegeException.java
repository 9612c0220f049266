/*
 * SignerException subtype that takes only a message and offers no constructor with a cause.
 */
package com.evvitec.signer.common.exceptions;

public class PrivilegeException extends SignerException {

  public PrivilegeException(String msg) {
    super(msg);
  }

}
