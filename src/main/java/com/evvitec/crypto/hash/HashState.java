/*
 * Base of every hash algorithm. Callers get a concrete state from start_hash, feed bytes with
 * do_hash any number of times, and finish with stop_hash, which pads and returns the first
 * hash_size bytes of state. do_hash compresses whole blocks through the abstract hash method and
 * keeps the leftover bytes in buffer. counter and buffer_size together give the message length
 * that the pad routines need. The HMAC methods build on the same cycle: start_hmac feeds the inner
 * key block and returns the open state, and stop_hmac finishes it and runs the outer hash.
 */
package com.evvitec.crypto.hash;

/**
 * Main abstract class for hashing mechanism.
 *
 * Provides also some fast hash methods.
 *
 */
public abstract class HashState {

  /**
   * Chaining value; its first hash_size bytes are the digest.
   */
  protected byte[] state;

  /**
   * Holds the bytes, fewer than a block, left over from the last do_hash; the pad routines also
   * write their padded blocks here.
   */
  protected byte[] buffer;

  protected int buffer_size = 0;

  /**
   * Number of whole blocks compressed so far, used by padding to compute the bit length.
   */
  protected int counter = 0;

  protected int block_size;

  protected int hash_size;

  /**
   * Read by stop_hmac to start the outer hash with the same algorithm.
   */
  protected HashType hashtype;

  /** Protected constructor for hash initialization purposes. */
  protected HashState() {}

  /**
   * Init hash State.
   *
   * @param hmode hash algorithm to use.
   * @return HashState
   */
  public static HashState start_hash(HashType hmode) throws HashException {

    HashState state = null;
    // Algorithms are matched by integer code, so any HashType built with the same number selects
    // the same state.
    int ref = hmode.toInt();

    if(ref == HashType.MDC1.toInt())
      state = new StateMDC1();

    if(ref == HashType.MDC2.toInt())
      state = new StateMDC2();

    if(ref == HashType.MDC4.toInt())
      state = new StateMDC4();

    if(ref == HashType.SHA.toInt())
      state = new StateSha();

    if(ref == HashType.SHA224.toInt())
      state = new StateSha224();

    if(ref == HashType.SHA256.toInt())
      state = new StateSha256();

    if(ref == HashType.SHA384.toInt())
      state = new StateSha384();

    if(ref == HashType.SHA512.toInt())
      state = new StateSha512();

    if(ref == HashType.MD4.toInt())
      state = new StateMD4();

    if(ref == HashType.MD5.toInt())
      state = new StateMD5();

    if(ref == HashType.RIPEMD160.toInt())
      state = new StateRIPEMD160();

    if(ref == HashType.RIPEMD.toInt())
      state = new StateRIPEMD();

    if(ref == HashType.RIPEMD128.toInt())
      state = new StateRIPEMD128();

    // No code matched, so the algorithm is not supported.
    if(state == null)
      throw new HashException("Unsupported hash algorithm");

    return (state);
  }

  /**
   * Do the hash.
   *
   * @param m array of bytes to be hashed.
   * @param offset offset within the input array
   * @param len the length which must be hashed.
   */
  public void do_hash(byte[] m, int offset, int len) {
    int j;
    int block_size = this.block_size;
    // Buffered bytes are prepended, and len is enlarged before buffer_size is replaced. With 10
    // bytes buffered, len 100 and block 64, one block is compressed and 46 bytes stay buffered.
    m = buffer_append(m, offset, len);
    len = len + buffer_size;
    for(j = 0; j < len / block_size; j++)
      hash(m, j * block_size);
    counter += len / block_size;
    buffer_update(m, j * block_size, len - j * block_size);
  }

  /**
   * Do the hash.
   *
   * @param m array of bytes to be hashed.
   */
  public void do_hash(byte[] m) {
    do_hash(m, 0, m.length);
  }

  /**
   * Stops a hash operation.<br></i>
   *
   * The message <code>m</code> may be the input.
   * The value <code>len</code> allows you to specify how many bytes you want to do the hash.
   *
   * @param pmode         padding mode to use
   * @param m a pointer to the message block.
   * @param offset offset within the input array
   * @param len the number of bytes to be hashed.
   */
  public byte[] stop_hash(HashPadMode pmode, byte[] m, int offset, int len) throws HashException {
    do_hash(m, offset, len);
    return stop_hash(pmode);
  }

  /**
   * Stops a hash operation.
   * <p>
   *
   * @param pmode         padding mode to use
   */
  public byte[] stop_hash(HashPadMode pmode) throws HashException {
    try {
      if(pad(pmode) == 1) {
        // pad returning 1 means padded blocks now sit in buffer, and an empty do_hash compresses
        // them.
        byte[] dummy = new byte[0]; // do_hash must be called for
        do_hash(dummy, 0, 0); // every MDx algorithm
      }
    } catch(HashException e) {
      // A HashException is rethrown as an MDCx padding error unless its text equals MDC, in which
      // case the current state is returned.
      if(e.toString().compareTo("MDC") != 0)
        throw new HashException("Invalid padding mode with MDCx");
    }

    byte[] b = new byte[hash_size];
    System.arraycopy(state, 0, b, 0, hash_size);
    return b;
  }

  /**
   * Returns the current state without padding.
   *
   * @param pmode padding mode to use
   */
  byte[] stop_hash_nopad(HashPadMode pmode) throws HashException {
    // pmode is ignored and buffered bytes are not hashed, so only whole blocks already fed count
    // toward the result.
    byte[] b = new byte[hash_size];
    System.arraycopy(state, 0, b, 0, hash_size);
    return b;
  }

  /* UTILITY PRIVATE FUNCTIONS */

  private byte[] buffer_append(byte[] m, int offset, int len) {
    byte[] res = new byte[len + buffer_size];

    System.arraycopy(buffer, 0, res, 0, buffer_size);
    System.arraycopy(m, offset, res, buffer_size, len);

    return (res);
  }

  private void buffer_update(byte[] m, int offset, int len) {
    // The bytes from offset onward are shorter than a block, so they fit in buffer.
    System.arraycopy(m, offset, buffer, 0, len);
    buffer_size = len;
  }

  /* ABSTRACT METHODS */

  abstract void hash(byte[] m, int offset);

  abstract int pad(HashPadMode pmode) throws HashException;

  /**
   * This method start hmac on the HashState, and then returns the HashState.
   *
   * @param key The key used in hmac.
   * @param hmode hash algorithm to use for HMAC
   */
  public static HashState start_hmac(HashType hmode, byte[] key) throws HashException {
    HashState hstate = HashState.start_hash(hmode);
    // get key ^ ipad, then hash it
    byte[] ipad = new byte[hstate.block_size + hstate.state.length];
    byte[] hashedkey;
    int i;
    if(key.length > hstate.block_size) {
      // A key longer than a block is first hashed, as HMAC requires.
      hashedkey = HashMech.hash_mes(hmode, HashPadMode.NOPAD, key, key.length);
      System.arraycopy(hashedkey, 0, ipad, 0, hashedkey.length);
    }

    else
      System.arraycopy(key, 0, ipad, 0, key.length);

    for(i = 0; i < hstate.block_size; i++)
      ipad[i] ^= 0x36;
    // The inner hash now holds key XOR 0x36 as its first block, and the message follows through
    // do_hmac or stop_hmac.
    hstate.do_hash(ipad, 0, hstate.block_size);
    return hstate;
  }

  /**
   * This method feeds data into a started HMAC HashState.
   *
   * @param m The input array of bytes to be hashed.
   * @param offset An offset within the array m.
   * @param len The length of data being hashed.
   */
  public void do_hmac(byte[] m, int offset, int len) {
    do_hash(m, offset, len);
  }

  /**
   * This method stop hmac on the HashState.
   *
   * @param m The input array of bytes to be hashed.
   * @param offset An offset within the array m.
   * @param len The length of data being hashed.
   * @param key The key in the HMAC.
   */
  public byte[] stop_hmac(byte[] m, int offset, int len, byte[] key) throws HashException {
    // Finishes the inner hash over the message.
    byte[] result = stop_hash(HashPadMode.NOPAD, m, offset, len);

    HashState hstate = HashState.start_hash(this.hashtype);
    byte[] opad = new byte[hstate.block_size + hstate.state.length];
    byte[] hashedkey;
    int i;
    if(key.length > hstate.block_size) {
      hashedkey = HashMech.hash_mes(this.hashtype, HashPadMode.NOPAD, key, key.length);
      System.arraycopy(hashedkey, 0, opad, 0, hashedkey.length);
    } else
      System.arraycopy(key, 0, opad, 0, key.length);

    for(i = 0; i < hstate.block_size; i++)
      opad[i] ^= 0x5c;

    // The outer message is the key XOR 0x5c block followed by the inner digest, hashed in a fresh
    // state of the same algorithm.
    System.arraycopy(result, 0, opad, hstate.block_size, result.length);
    return hstate.stop_hash(HashPadMode.NOPAD, opad, 0, hstate.block_size + result.length);
  }
}
