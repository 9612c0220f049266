/*
 * Provides two-key triple DES for DesState. A 16-byte key yields two DES key schedules. Each block
 * is encrypted with the first, decrypted with the second, and encrypted with the first again;
 * decryption applies the inverse steps in reverse order.
 */
package com.evvitec.crypto.des;

class DesState3Des extends DesState
{
    static byte[] zero16 =  {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private int[] key1, key2;

    // Constructor

    protected DesState3Des(DesType destype,DesMode mode)
    {
        super(destype,mode);
    }

    // Abstract
    
    protected void makekeys(byte[] keys) throws DesException
    {
        // Only the first 16 bytes are used, and a shorter key throws before either schedule
        // changes.
        if (keys.length < 16)
            throw new DesException("Invalid key triple DES");
            
        byte[] tmp = new byte[8];

        System.arraycopy(keys,0,tmp,0,8);
        key1 = DesKernel.des_make_keys(tmp);

        System.arraycopy(keys,8,tmp,0,8);
        key2 = DesKernel.des_make_keys(tmp);
    }

    protected byte[] encrypt(byte[] in,int offs)
    {
        return DesKernel.des_encrypt(key1,DesKernel.des_decrypt(key2,DesKernel.des_encrypt(key1,in,offs),0),0);
    }

    protected byte[] decrypt(byte[] in,int offs)
    {
        return DesKernel.des_decrypt(key1,DesKernel.des_encrypt(key2,DesKernel.des_decrypt(key1,in,offs),0),0);
    }

    protected void makekeys_zero() throws DesException
    {
        makekeys(zero16);
    }
    
    protected void XORkeys() throws DesException
    {
        byte[] tmp = new byte[16];
        int[] oldKey1 = this.key1.clone();
        int[] oldKey2 = this.key2.clone();

        // makekeys replaces both schedules, so the old ones are cloned first. The result is the
        // 0xf0-key schedule XORed word by word with the old one.
        for (int i=0 ; i < 16 ; i++) tmp[i] = (byte)0xf0;
        makekeys(tmp);

        for (int i=0 ; i < oldKey1.length ; i++)
        {
            this.key1[i] ^= oldKey1[i];
            this.key2[i] ^= oldKey2[i];
        }
    }

    // Save / restore functions
    
    protected byte[] getKeys()
    {
        byte[] res;
        
        res = new byte[256];
        // Written as big-endian ints, key1 then key2. setKeys reads into the existing arrays, so
        // makekeys must have run first.
        java.nio.ByteBuffer.wrap(res).asIntBuffer().put(key1).put(key2);
        return res;
    }

    protected void setKeys(byte[] keys)
    {
        java.nio.ByteBuffer.wrap(keys).asIntBuffer().get(key1).get(key2);
    }
}
