/*
 * A sequence of PKCS9 Attribute elements describing the subject; get casts entries of the
 * inherited vector V and add appends.
 */
package com.evvitec.X509;

import com.evvitec.ASN1.SequenceOf;
import com.evvitec.PKCS9.Attribute;

public class SubjectDirectoryAttributes extends SequenceOf {

  @Override
  protected Class getMemberClass() {
    return Attribute.class;
  }

  public Attribute get ( int index ) {
    return (Attribute) V.get(index);
  }

  public void add ( Attribute obj ) {
    V.add ( obj );
  } 
}
