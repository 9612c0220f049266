/*
 * Padding routines that the state classes call before their final compression. Each one copies the
 * buffered tail, appends marker or filler bytes and usually a bit length, writes the result back
 * into state.buffer, and sets buffer_size to a whole number of blocks so the next do_hash consumes
 * all of it.
 */
package com.evvitec.crypto.hash;

import com.evvitec.crypto.util.Convert;

class HashPad {

  protected static void MDCPad(HashState state) {
    byte[] res = new byte[16];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    // Add padding bits
    res[state.buffer_size] = (byte) 0x80;
    for(int i = state.buffer_size + 1; i < 12; i++)
      res[i] = 0;
    // The bit length is counter times 8 plus buffer_size, times 8, so this layout assumes 8-byte
    // blocks; it is stored big-endian in bytes 12 to 15.
    Convert.bendian_int2byte(res, 12, (8 * (8 * state.counter + state.buffer_size)));
    System.arraycopy(res, 0, state.buffer, 0, 16);
    state.buffer_size = 16;
  }

  protected static void MDCPadFF16(HashState state) {
    byte[] res = new byte[8];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    // Add padding bits
    for(int i = state.buffer_size; i < res.length - 1; i++)
      res[i] = (byte) 0xff;
    // The last byte counts the padding bytes: with buffer_size 5, bytes 5 and 6 become 0xff and
    // byte 7 becomes 3.
    res[res.length - 1] = (byte) (res.length - state.buffer_size);
    System.arraycopy(res, 0, state.buffer, 0, res.length);
    state.buffer_size = res.length;
  }

  protected static void MDCPadMethod1(HashState state) {
    // An empty buffer stays empty, so no extra zero block is hashed.
    if(state.buffer_size == 0)
      return;
    byte[] res = new byte[8];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    // Add padding bits
    for(int i = state.buffer_size; i < res.length; i++)
      res[i] = (byte) 0x00;
    System.arraycopy(res, 0, state.buffer, 0, res.length);
    state.buffer_size = res.length;
  }

  protected static void MDCPadMethod2(HashState state) {
    byte[] res = new byte[8];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    // Add padding bits
    res[state.buffer_size] = (byte) 0x80;
    for(int i = state.buffer_size + 1; i < res.length; i++)
      res[i] = (byte) 0x00;
    System.arraycopy(res, 0, state.buffer, 0, res.length);
    state.buffer_size = res.length;
  }

  protected static void MD4Pad(HashState state) {
    // If fewer than 56 bytes are buffered, the marker and length fit in one 64-byte block;
    // otherwise a second block is needed, so 60 buffered bytes give limit 120 and 128 bytes in
    // total.
    int limit = state.buffer_size < 56 ? 56 : 56 + 64;
    byte[] res = new byte[limit + 8];
    byte[] b8 = new byte[8];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    res[state.buffer_size] = (byte) 0x80;
    int i;
    for(i = state.buffer_size + 1; i < limit; i++)
      res[i] = 0;
    Convert.lendian_int2byte(b8, 0, (8 * (state.counter * state.block_size + state.buffer_size)));
    // Only the low 32 bits of the length are known, so the upper half of the 8-byte little-endian
    // field is zeroed.
    b8[4] = 0;
    b8[5] = 0;
    b8[6] = 0;
    b8[7] = 0;
    System.arraycopy(b8, 0, res, i, 8);
    System.arraycopy(res, 0, state.buffer, 0, limit + 8);
    state.buffer_size = limit + 8;
  }

  protected static void MD5Pad(HashState state) {
    MD4Pad(state);
  }

  protected static void RIPEMD160Pad(HashState state) {
    MD4Pad(state);
  }

  protected static void RIPEMDPad(HashState state) {
    MD4Pad(state);
  }

  protected static void RIPEMD128Pad(HashState state) {
    MD4Pad(state);
  }

  protected static void SHAPad(HashState state) {
    // The loop below zeroes up to limit, which covers the upper four bytes of the 8-byte length
    // field. The big-endian low 32 bits then end each block, so 10 buffered bytes put the length
    // in bytes 60 to 63.
    int limit = state.buffer_size < 56 ? 56 + 4 : 56 + 64 + 4;
    byte[] res = new byte[limit + 4];
    byte[] b4 = new byte[4];
    System.arraycopy(state.buffer, 0, res, 0, state.buffer_size);
    res[state.buffer_size] = (byte) 0x80;
    int i;
    for(i = state.buffer_size + 1; i < limit; i++)
      res[i] = 0;
    Convert.bendian_int2byte(b4, 0, (8 * (state.counter * state.block_size + state.buffer_size)));
    System.arraycopy(b4, 0, res, i, 4);
    System.arraycopy(res, 0, state.buffer, 0, limit + 4);
    state.buffer_size = limit + 4;
  }

  protected static void SHA512Pad(HashState state) {

    // Uses 128-byte blocks with a 16-byte length field: 112 or 240 bytes of message and zeros,
    // then the length.
    int limit=(state.buffer_size<112)?(112):(112+128);

    byte[] res=new byte[limit+16];

    byte[] b4=new byte[4]; // only the low 32 bits of the 128-bit length field are written

    System.arraycopy(state.buffer,0,res,0,state.buffer_size);


    res[state.buffer_size]=(byte)0x80;

    int i=state.buffer_size+1;

    while(i<limit)
      res[i++]=0;

    // Zeroes the upper 12 bytes of the length field, leaving the last 4 for b4.
    while(i<limit+8+4)
      res[i++]=0;

    Convert.bendian_int2byte(b4,0,8*(state.counter*state.block_size+state.buffer_size));

    System.arraycopy(b4,0,res,i,4);

    System.arraycopy(res,0,state.buffer,0,limit+16);
    state.buffer_size=limit+16;



  }

}
