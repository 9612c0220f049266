/*
 * One-shot DES and triple-DES wrapper over DesState: it starts a state for the type, mode, key and
 * IV, runs len bytes through it, and returns a copy trimmed to the number of bytes produced.
 */
package com.evvitec.crypto.des;

import com.evvitec.crypto.pad.PadMode;

/**
 * A simple API to perform DES and triple DES in one call.
 *
 */
public class DesMech {
    /**
    * Encrypt, decrypt or MAC the first <code>len</code> bytes of <code>data</code>.<br>
    *
    * @param	dtype	DES or DES3
    * @param	mode	the DES mode
    * @param	pmode	padding mode to use
    * @param	key	the key
    * @param	iv	initialization vector (ignored by ECB and the MACs)
    * @param	data	message pointer
    * @param	len	the byte length of the message
    * @return an array of bytes containing the result
    */
   public static byte[] des_mes(DesType dtype, DesMode mode, PadMode pmode, byte[] key, byte[] iv, byte[] data, int len) throws DesException {
     DesState state = DesState.des_start_mode(dtype, mode, key, iv);
     // The buffer is 8 bytes longer than the message; rlen records how much of it is filled.
     byte[] output = new byte[len + 8];
     int rlen;

     int code = mode.toInt();
     // Modes are compared by number. CFB64E, CFB64D, the MACs and the ECB and CBC modes all take
     // the stop-mode path below.
     if (code == DesMode.CFBE.toInt() || code == DesMode.CFBD.toInt() || code == DesMode.OFB.toInt()) {
       // Nothing is buffered in these modes: all data through des_do_mode, stop only zeroizes
       state.des_do_mode(data, output, 0, len, 0);
       state.des_stop_mode(pmode, data, output, 0, 0, len);
       // In these three modes the result length is set to the message length.
       rlen = len;
     }
     else
       rlen = state.des_stop_mode(pmode, data, output, 0, len, 0);

     byte[] res = new byte[rlen];
     System.arraycopy(output, 0, res, 0, rlen);
     return res;
   }
}
