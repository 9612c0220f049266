/*
 * One-call hashing: it starts a HashState, feeds every whole block of the message, then passes the
 * remaining tail to stop_hash so that it is padded.
 */
package com.evvitec.crypto.hash;

/**
 * A simple API to perform efficient hashing.
 *
 */
public class HashMech {
    /**
    * Hash message <code>mes</code>.<br></i>
    *
    * @param	mes	message pointer
    * @param	len	the byte length of the message
    * @param	hmode hash algorith to use
    * @param       pmode  padding mode to use
    * @return an array of bytes containing the result of hash 
    */ 
   public static byte[] hash_mes( HashType hmode, HashPadMode pmode, byte[] mes, int len) throws HashException {
     byte[] hash;
     HashState state = HashState.start_hash(hmode);
      
     // Splits the message into whole blocks and a tail; with len 150 and a block size of 64, lt is
     // 22 and lb is 128.
     int lt = len%state.block_size;
     int lb = len - lt;
     state.do_hash(mes, 0, lb);
     hash = state.stop_hash(pmode, mes,lb, lt);
     return hash;
   }  
   /**
    * Hash message <code>mes</code>.<br></i>
    *
    * @param	mes	message pointer
    * @param	hmode hash algorith to use
    * @param       pmode  padding mode to use
    * @return an array of bytes containing the result of hash 
    */ 
   public static byte[] hash_mes( HashType hmode, HashPadMode pmode, byte[] mes) throws HashException {
     // Hashes the whole array.
     return hash_mes(hmode,pmode,mes,mes.length);
   }  

   
   
}
