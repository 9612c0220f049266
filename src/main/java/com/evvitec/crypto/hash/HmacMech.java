/*
 * Computes an HMAC in one call: start_hmac prepares the inner hash, and stop_hmac feeds the
 * message and runs the outer hash.
 */
package com.evvitec.crypto.hash;

public class HmacMech {
  
  /**
   * Calculates the HMAC of message <code>mes</code>.<br>
   *
   * @param hmode         Hash algorithm to use
   * @param key           the HMAC key
   * @param mes           message pointer
   * @param len           the byte length of the message *
   * @throws HashException if hmode is not correct
   */
  public static byte[] hmac_mes(HashType hmode, byte[] key, byte[] mes, int len) throws HashException {
    HashState hState=HashState.start_hmac(hmode,key);
    // The key is passed again because the outer pad is rebuilt from it; it must be the same key
    // used in start_hmac.
    return(hState.stop_hmac(mes,0,len,key));
  }
}
