/*
 * Subject alternative names, encoded exactly as a GeneralNames list with nothing added.
 */
package com.evvitec.X509;

public class SubjectAltName extends GeneralNames {

}
