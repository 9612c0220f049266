/*
 * Provides single DES for DesState with one key schedule. For ANSIMAC it also holds a second
 * schedule, which swapKeys exchanges with the first so that des_stop_mode can run its extra
 * decrypt and encrypt through the usual encrypt and decrypt methods.
 */
package com.evvitec.crypto.des;

class DesStateDes extends DesState
{
    static byte[] zero8 =  {0,0,0,0,0,0,0,0};
    static byte[] zero16 = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    
    private int[] key;
    private int[] key2;
    
    protected DesStateDes(DesType destype,DesMode mode)
    {
        super(destype,mode);
        key2 = null;
    }
    
    // Abstract functions
    
    protected void makekeys(byte[] in) throws DesException
    {
        // ANSIMAC takes 16 key bytes, the first 8 for key and the next 8 for key2; every other
        // mode uses only the first 8.
        if (mode.toInt() != DesMode.ANSIMAC.toInt())
        {
            byte[] tmp = new byte[8];
            if (in.length < 8)
                throw new DesException("Invalid keys for DES/" + mode.toString());

            System.arraycopy(in,0,tmp,0,8);
            key = DesKernel.des_make_keys(tmp);
        }
        else
        {
            byte[] tmp = new byte[8];
            if (in.length < 16)
                throw new DesException("Invalid key for DES/" + mode.toString());

            System.arraycopy(in,0,tmp,0,8);
            key = DesKernel.des_make_keys(tmp);

            System.arraycopy(in,8,tmp,0,8);
            key2 = DesKernel.des_make_keys(tmp);
        }
    }

    protected void swapKeys()
    {
        int[] tmp;

        tmp = key;
        key = key2;
        key2 = tmp;
    }

    protected byte[] encrypt(byte[] in,int offs)
    {
        return DesKernel.des_encrypt(key,in,offs);
    }

    protected byte[] decrypt(byte[] in,int offs)
    {
        return DesKernel.des_decrypt(key,in,offs);
    }

    protected void makekeys_zero() throws DesException
    {
        // ANSIMAC resets both schedules from 16 zero bytes; the other modes reset only key.
        if (mode.toInt() == DesMode.ANSIMAC.toInt())
            makekeys(zero16);
        else
            makekeys(zero8);
    }

    protected void XORkeys() throws DesException
    {
        byte[] tmp = new byte[8];
        int[] oldKey = this.key.clone();

        for (int i=0 ; i < 8 ; i++) tmp[i] = (byte)0xf0;
        // makekeys replaces key, so the old schedule is cloned first and XORed back in word by
        // word.
        makekeys(tmp);

        for (int i=0 ; i < oldKey.length ; i++)
            this.key[i] ^= oldKey[i];
    }

    // Save / restore functions
    
    protected byte[] getKeys()
    {
        byte[] res;
        
        res = new byte[128];
        // Saves key as big-endian ints in a 128-byte array. setKeys reads into the existing array,
        // so makekeys must have run first.
        java.nio.ByteBuffer.wrap(res).asIntBuffer().put(key);
        return res;
    }

    protected void setKeys(byte[] keys)
    {
        java.nio.ByteBuffer.wrap(keys).asIntBuffer().get(key);
    }
}
