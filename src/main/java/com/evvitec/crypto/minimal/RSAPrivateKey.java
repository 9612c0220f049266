/*
 * Holds an RSA private key in CRT form (p, q, the two cross inverses and the two CRT exponents)
 * and runs private-key operations with it. The password constructor decrypts a key file, splits
 * the plaintext into six 64-byte least-significant-first parts, reverses each to big-endian, and
 * rejects the result through verifyKey. The other constructor takes the components directly. exp,
 * getModulus and getModulusbitLength hand the components to BigIntegerExp or PrimeExp, chosen by
 * UseBigInteger. sign passes the key itself to ISO9796.sign, and encode writes the components back
 * in the file's byte order.
 */
package com.evvitec.crypto.minimal;

import java.math.BigInteger;

/**
* Implement RSA private key functionalities used by CFPKR class
*/

public final class RSAPrivateKey
{
   /**
    * After construction p and q hold big-endian unsigned magnitudes, as do the private fields
    * below; all six feed both verifyKey and exp.
    */
   public byte[] p;
   public byte[] q;

   private byte[] q1p;
   private byte[] p1q;
   private byte[] dp;
   private byte[] dq;
   
   /**
    * Set per instance by bigIntegerCheck. Field initializers run before the constructor body, so
    * the verifyKey call in the password constructor already sees this value.
    */
   private boolean UseBigInteger = bigIntegerCheck();

   /** The version of the Class library */
   public static String VERSION =  "Evvitec A/S Minimal Crypto v1.0.2";

   private static String error_file = "Invalid file format";


/**
 * Construct RSA private key from a CFPKR file: used by CFPKR class
 * @param encryptedkey CFPKR file as byte array
 * @param password   password for decrypting private key
 */
   public RSAPrivateKey(byte[] encryptedkey, byte[] password) throws BadPasswordException
   {
     // Compute and ...
      byte[] key1 = new byte[8];
      byte[] key2 = new byte[8];
      // SHA-1 yields 20 bytes; the first 16 become two 8-byte keys and the last 4 are unused.
      byte[] c = SHA1.digest(password);

      // ... copy key1, key2 from computed key
      System.arraycopy (c, 0, key1, 0, 8);
      System.arraycopy (c, 8, key2, 0, 8);

    // Check file lengh
      if (encryptedkey.length < 485)
         throw new IllegalArgumentException(error_file);

     // locate complete private key structure
      int file_version = to_int( encryptedkey,8,2 );
      // Header integers are read little-endian by to_int, and only format versions 3 and 4 are
      // accepted.
      if (file_version != 3  &&  file_version != 4) throw new IllegalArgumentException(error_file);

      int priv_key_offset = to_int( encryptedkey,26,2 );
      int priv_key_length = to_int( encryptedkey,28,2 );
      // The private-key block must be 398 bytes. The ciphertext passed on starts 6 bytes into it
      // and is 398-8-6 = 384 bytes long, exactly six 64-byte components.
      if ( priv_key_length != 398 ) throw new IllegalArgumentException(error_file);

      int part_size = to_int( encryptedkey,priv_key_offset+2,2 );
      // The 16-bit size field two bytes into the block must say 64, so each component is a 64-byte
      // value.
      if ( part_size != 64  ) throw new IllegalArgumentException(error_file);

   // decrypt DES data
      byte[] priv_key = DESede_CBC_decrypt.decrypt( key1, key2, array_copy(encryptedkey, priv_key_offset+6, priv_key_length-8-6) );

   // For p,q,q^-1,p^-1,dp,dq
      p   =  invBytes(array_copy(priv_key, part_size*0, part_size));
      // Components follow in the order p, q, q1p, p1q, dp, dq. Each is stored least-significant
      // byte first and is reversed here into the big-endian order that BigInteger(1, byte[])
      // reads.
      q   =  invBytes(array_copy(priv_key, part_size*1, part_size));
      q1p =  invBytes(array_copy(priv_key, part_size*2, part_size));
      p1q =  invBytes(array_copy(priv_key, part_size*3, part_size));
      dp  =  invBytes(array_copy(priv_key, part_size*4, part_size));
      dq  =  invBytes(array_copy(priv_key, part_size*5, part_size));
      
      // An inconsistent key means the password was wrong
      if(!verifyKey())
        throw new BadPasswordException();
   }
/**
 * Construct an RSA private key from its CRT components
 * @param p first prime
 * @param q second prime
 * @param q1p  inverse of q modulo p
 * @param p1q  inverse of p modulo q
 * @param dp  private exponent modulo p-1
 * @param dq  private exponent modulo q-1
 */
   public RSAPrivateKey(byte[] p, byte[] q, byte[] q1p, byte[] p1q, byte[] dp,  byte[] dq) 
   {
      // The arrays are stored as given, without copying or checking. They must be big-endian, and
      // encode needs each to hold at least 64 bytes.
      this.p   = p;
      this.q   = q;
      this.q1p = q1p;
      this.p1q = p1q;
      this.dp  = dp;
      this.dq  = dq;
   }

// ------------------------------- Public methods ----------------------------

/** Provide a signature during the ISO9796 function.
 */
   public byte[] sign(byte[] message)
   {
   // Calc raw signature
     byte[] sign = ISO9796.sign( this, MDC4.digest(message));

    // Expand sign to length of modulus
     if( sign.length < 128 ) {
         // A raw signature shorter than 128 bytes is left-padded with zeros; e.g. 126 bytes land
         // at offsets 2..127. Longer results are returned unchanged.
         byte[] temp = new byte[128];
         System.arraycopy(sign, 0, temp, 128-sign.length, sign.length);
         sign = temp;
      }

     return sign;
   }

   /**
   * Does modular exponense of CRT private key representation
   */
   public byte[] exp(final byte[] ir)
   { 
     // Both branches receive the same six components; only the arithmetic backend differs.
     if(UseBigInteger)
      return BigIntegerExp.exp(p,q,q1p,p1q,dp,dq,ir);
     else
      return PrimeExp.exp(p,q,q1p,p1q,dp,dq,ir);
   }
   
   /**
   * Calculates modulus from CRT private key representation
   */
   public byte[] getModulus()
   {
     if(UseBigInteger)
      return BigIntegerExp.getModulus (p,q);
     else
      return PrimeExp.getModulus (p,q);
   }
   
   /**
   *Calculates number of bits in the modulus from CRT private key representation
   */
   public int getModulusbitLength()
   {
     if(UseBigInteger)
      return BigIntegerExp.getModulusbitLength (p,q);
     else
      return PrimeExp.getModulusbitLength (p,q);
   }


     /**
   * Calculates CFPKR Modulus format from CRT private key 
   */
   public byte[] getModulusCFPKR()
   {
     // Fixed 680-byte output; every byte not written below stays zero.
     byte[] buffer = new byte[680];
     byte[] b = getModulus();
     // A single leading zero byte is dropped before the length is taken.
     if(b[0]==0)
     {
       b = array_copy(b,1,b.length-1);
     }
     int mod_length = b.length;

      // The j leading bytes are skipped so the copied length is a multiple of 64. For a 128-byte
      // modulus, j = 0, aux1 = 64 and aux2 = 160.
      int j = mod_length%64;
      int aux1 = (mod_length-j)/2;
      int aux2 = 32 + (mod_length-j);

      byte [] baux = {1,
                      1,
                      32,
                      0,
                      (byte)aux1,
                      (byte)aux2,
                      0,
                      1,
                      3};

      // Only the first 8 of the 9 header bytes go to offsets 8..15; the ninth is written after the
      // modulus below.
      System.arraycopy(baux, 0, buffer, 8, 8);
      System.arraycopy(b, j, buffer, 32, mod_length-j);

      // Bytes 0..7 get bytes 99 down to 92. This must run after the modulus copy at offset 32
      // because it reads from it; for a 128-byte modulus these are modulus bytes 67 down to 60.
      for(int i = 0; i< 8; i++)
         buffer[i] = buffer[99-i];

      // The ninth header byte, 3, goes to offset 33 + copied length, e.g. 161 for a 128-byte
      // modulus.
      System.arraycopy(baux, 8, buffer, 33+(mod_length-j), 1);

      return buffer;
   }


/**
 * Returns false if creating a BigInteger throws anything, errors included. It runs once per
 * instance through the UseBigInteger initializer.
 */
public static boolean bigIntegerCheck()
{
    boolean result = true;
    try
    {
        BigInteger b = new BigInteger("42");
    }
    catch(Throwable t)
    {
        result = false;
    }
    return result;
}

/**
 * Reverses the parsing of the password constructor. Each component is written
 * least-significant-first into a 64-byte slot at offsets 0, 64, ..., 320 of a 384-byte buffer;
 * only the first 64 bytes of each component are read.
 */
public byte[] encode ()
{ 
   byte[] plaintext = new byte[3*128];
   
   invCopy (p, 0, plaintext, 0x000, 64);
   invCopy (q, 0, plaintext, 0x040, 64); 
   
   invCopy (q1p, 0, plaintext, 0x080, 64);
   invCopy (p1q, 0, plaintext, 0x0c0, 64); 
   
   invCopy (dp, 0, plaintext, 0x100, 64);
   invCopy (dq, 0, plaintext, 0x140, 64);
   
   return plaintext;

}

// ------------------------------- Private methods ---------------------------
private static final byte [] array_copy(byte[] data, int offset, int size)
{
   // Throws if offset or size is negative or offset+size exceeds data.length.
   byte[] temp = new byte[size];

   System.arraycopy(data, offset, temp, 0, temp.length);

   return temp;
}

/**
 * Little-endian: the byte at offset is least significant. With size 2 and bytes {0x8E, 0x01} the
 * loop yields 0x018E = 398. size must be 1..4 to fit an int.
 */
private static final int to_int( byte[] data, int offset, int size )
{
   int result = 0;

   do
      result |= (data[offset+ (--size)] & 0xFF) << (size*8);
   while (size > 0);

   return (result);

}

/**
 * Returns a reversed copy and leaves the input unchanged.
 */
private static final byte [] invBytes (byte[] data )
{
   byte[] temp = new byte[data.length];

   for( int i=0; i<data.length; i++ )
      temp[i] = data[data.length-1-i];

   return temp;
}

/**
 * Writes src[src_off .. src_off+length-1] into dest in reverse order, so the last source byte
 * lands at dest_off.
 */
private static final void invCopy (
                          byte [] src
                        , int src_off
                        , byte [] dest
                        , int dest_off
                        , int length )
{
    for( int i = 0; i < length; i++ )
    {
        dest[i + dest_off] = src [ src_off + length - 1 - i ];
    }
}

/**
 * Checks the CRT relations with the public exponent fixed at 3: p*p1q ≡ 1 (mod q), q*q1p ≡ 1 (mod
 * p), 3*dp ≡ 1 (mod p-1), 3*dq ≡ 1 (mod q-1). Example: p = 11, q = 5, p1q = 1, q1p = 9, dp = 7, dq
 * = 3 passes every test (11 mod 5, 45 mod 11, 21 mod 10 and 9 mod 4 all equal 1). The password
 * constructor relies on these checks to reject a wrong password.
 */
public boolean verifyKey()
{
  if(UseBigInteger) 
  {
  BigInteger  Big_p   = new BigInteger(1, p);
  BigInteger  Big_q   = new BigInteger(1, q);
  BigInteger  Big_q1p = new BigInteger(1, q1p);
  BigInteger  Big_p1q = new BigInteger(1, p1q);
  BigInteger  Big_dp  = new BigInteger(1, dp);
  BigInteger  Big_dq  = new BigInteger(1, dq);
  BigInteger ONE = BigInteger.valueOf(1);
  // With e = 3, a key whose p-1 or q-1 is divisible by 3 can never pass, since 3*d modulo a
  // multiple of 3 is never 1.
  BigInteger Big_e = BigInteger.valueOf(3);


  // check p q, using p remainder q^-1
  BigInteger test = Big_p.multiply(Big_p1q).mod(Big_q);
  if (!test.equals(ONE))
  return false;

   // check q p, using q remainder p^-1
  BigInteger test1 = Big_q.multiply(Big_q1p).mod(Big_p);
  if (!test1.equals(ONE))
  return false;

   // check e p, using e*dp remainder p-1
  BigInteger p_minus_one = Big_p.subtract(ONE);
  BigInteger test2 = Big_e.multiply(Big_dp).mod(p_minus_one);
  if (!test2.equals(ONE))
  return false;

    // check e q, using e*dq remainder q-1
  BigInteger q_minus_one = Big_q.subtract(ONE);
  BigInteger test3 = Big_e.multiply(Big_dq).mod(q_minus_one);
  if (!test3.equals(ONE))
  return false;

  return true;
  }
  else
  {
  // Same four checks through PrimeInt, used when bigIntegerCheck found BigInteger unusable.
  PrimeInt p_r = new PrimeInt(p);
  PrimeInt q_r = new PrimeInt(q);
  PrimeInt q1p_r = new PrimeInt(q1p);
  PrimeInt p1q_r = new PrimeInt(p1q);
  PrimeInt dp_r = new PrimeInt(dp);
  PrimeInt dq_r = new PrimeInt(dq);
  PrimeInt one_r = PrimeInt.valueOf(1);
  PrimeInt e_r = PrimeInt.valueOf(3);

  // check p q, using p remainder q^-1
  PrimeInt test = p_r.multiply(p1q_r).mod(q_r);
  if (!test.equals(one_r))
  return false;

   // check q p, using q remainder p^-1
  PrimeInt test1 = q_r.multiply(q1p_r).mod(p_r);
  if (!test1.equals(one_r))
  return false;

   // check e p, using e*dp remainder p-1
  PrimeInt p_minus_one = p_r.subtract(one_r);
  PrimeInt test2 = e_r.multiply(dp_r).mod(p_minus_one);
  if (!test2.equals(one_r))
  return false;

    // check e q, using e*dq remainder q-1
  PrimeInt q_minus_one = q_r.subtract(one_r);
  PrimeInt test3 = e_r.multiply(dq_r).mod(q_minus_one);
  if (!test3.equals(one_r))
  return false;

  return true;
  }
}
}
