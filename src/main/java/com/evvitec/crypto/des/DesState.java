/*
 * Runs a DES or two-key triple-DES cipher or MAC as a series of calls that share one state object.
 * des_start_mode builds the state: it picks the key subclass from the type, derives the key
 * schedule and sets the chaining register. des_do_mode may then be called any number of times, and
 * des_stop_mode finishes by flushing buffered bytes, padding or unpadding, and producing the final
 * MAC. Block modes keep leftover bytes in buffer between calls and carry chaining in iv, so each
 * call continues where the previous one stopped. Subclasses supply the key schedule and
 * single-block encrypt and decrypt.
 */
package com.evvitec.crypto.des;

import com.evvitec.crypto.pad.EBadPadding;
import com.evvitec.crypto.pad.Pad;
import com.evvitec.crypto.pad.PadMode;
import com.evvitec.crypto.util.Convert;

public abstract class DesState
{
    protected DesType destype;
    protected DesMode mode;
    /**
     * Number of whole 8-byte blocks fed through RIPEMAC so far; des_stop_mode turns it into the
     * message bit length.
     */
    protected int counter;
    /**
     * Chaining or feedback register of 8 bytes, updated in place by every call. It holds the last
     * ciphertext block in CBC and CFB64, a shift register in CFB and OFB, and the running MAC
     * value in the MAC modes. ECB never reads it.
     */
    protected byte[] iv;
    /**
     * Bytes of a block mode that did not fill a whole block. buffer_update stores nb % 8 bytes, so
     * it never holds more than 7.
     */
    protected byte[] buffer;
    /**
     * Count of valid bytes at the start of buffer.
     */
    protected int buffer_size;
    
    protected DesState(DesType destype,DesMode mode)
    {
        this.destype = destype;
        this.mode = mode;
        this.iv = new byte[8];
        this.buffer = new byte[8];
        this.buffer_size = 0;
    }
    
    // Utility
    
    public static DesState des_start_mode(DesType destype,DesMode mode,byte[] key,byte[] iv) throws DesException
    {
        // Builds a state ready for des_do_mode. Triple DES refuses both ANSI MAC modes before any
        // key work. The key schedule is built before the mode is examined, so an unsupported mode
        // still throws, but only after makekeys ran. ECB and the MAC modes never read the iv
        // argument, so it may be null for them.
        byte[] zero8 = {0,0,0,0,0,0,0,0};
        DesState state;
        int code;

        code = destype.toInt();
        if (code == DesType.DES3.toInt())
        {
            if (mode.toInt() == DesMode.ANSIMAC.toInt() || mode.toInt() == DesMode.ANSIMAC8.toInt())
                throw new DesException("Cannot use " + mode.toString() + " with triple DES");
            state = new DesState3Des(destype,mode);
        }
        else if (code == DesType.DES.toInt())
            state = new DesStateDes(destype,mode);
        else
            throw new DesException("Unsupported DES type: " + destype.toString());
        
        // Key length is checked by the subclass: 8 bytes for single DES (16 for ANSIMAC) and 16
        // for triple DES. Any extra bytes are ignored.
        state.makekeys(key);

        code = mode.toInt();
        if (code == DesMode.ECBE.toInt() ||
            code == DesMode.ECBD.toInt())
            // Nothing to do
            ;
        else if (code == DesMode.CBCE.toInt() ||
                 code == DesMode.CBCD.toInt() ||
                 code == DesMode.CFBE.toInt() ||
                 code == DesMode.CFBD.toInt() ||
                 code == DesMode.CFB64E.toInt() ||
                 code == DesMode.CFB64D.toInt() ||
                 code == DesMode.OFB.toInt())
        {
            // Take the first 8 bytes of iv as IV
            if (iv.length < 8)
                throw new DesException("Invalid initialization vector");
            // Only the first 8 bytes are copied, so a longer iv is accepted and its tail ignored.
            // Later updates go into state.iv, never into the caller's array.
            System.arraycopy(iv,0,state.iv,0,8) ;
        }

        else if (code == DesMode.MAC.toInt())
            // MAC uses a zero iv. Don't let this confuse you with ANSI or RIPE MACs!!
            System.arraycopy(zero8,0,state.iv,0,8);
        else if (code == DesMode.ANSIMAC.toInt() ||
                 code == DesMode.ANSIMAC8.toInt())
        {
            System.arraycopy(zero8,0,state.iv,0,8);
        }
        else if (code == DesMode.RIPEMAC.toInt())
        {
            System.arraycopy(zero8,0,state.iv,0,8);
            // RIPEMAC also starts its block count at zero, because its final length field is
            // computed from counter.
            state.counter = 0;
        }
        else throw new DesException("Unsupported DES mode : " + mode.toString());

        return state;
    }
    
    /**
     * Processes inLen bytes of input starting at offset and writes results to output starting at
     * outOffset. Block modes prepend buffered bytes and write only whole blocks, so one call may
     * write up to 7 bytes more or fewer than inLen, and output must have room for nb - r bytes.
     * CFB and OFB write exactly inLen bytes. MAC modes write nothing and only advance iv. A mode
     * matching no branch does nothing.
     */
    public void des_do_mode(byte[] input,byte[] output,int offset,int inLen,int outOffset)
    {
        int code;
        int ip;
        int nb;
        int r;
        int i,j;
        byte[] work;
    
        code = mode.toInt();
        if (code == DesMode.ECBE.toInt())
        {
            // Example: 3 buffered bytes and inLen 10 give nb 13, so one block is written and r = 5
            // bytes are kept for the next call.
            nb = buffer_size + inLen;
            r = nb % 8;
            // input becomes a fresh array holding the buffered bytes, then the new bytes, from
            // index 0, so all indexing below ignores offset.
            input = buffer_append(input,offset,inLen);
        
            ip = 0;
            for (j=0 ; j < nb/8 ; j++,ip+=8)
                System.arraycopy(encrypt(input,ip),0,output,outOffset+ip,8);
            // Bytes nb-r to nb-1 become the new buffer; when r is 0 the buffer empties.
            buffer_update(input,nb-r,r);
        }
        else if (code == DesMode.ECBD.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
        
            ip = 0;
            for (j=0 ; j < nb/8 ; j++,ip+=8)
                System.arraycopy(decrypt(input,ip),0,output,outOffset+ip,8);
            buffer_update(input,nb-r,r);
        }
        else if (code == DesMode.CBCE.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
    
            work = new byte[8]; // Encrypted block
            System.arraycopy(iv,0,work,0,8);
        
            for (i=0 ; i < nb/8 ; i++)
            {
                // Xor input and previous output
                for (j=0 ; j < 8 ; j++)
                    output[outOffset+i*8+j] = (byte)(input[i*8+j] ^ work[j]);
        
                // Encrypt block
                System.arraycopy(encrypt(output,outOffset+i*8),0,output,outOffset+i*8,8);
                // The ciphertext just produced is the chaining value XORed into the next plaintext
                // block.
                System.arraycopy(output,outOffset+i*8,work,0,8);
            }

            // Saving the last ciphertext in iv lets the next call continue the chain. When no
            // whole block was present, iv is rewritten with its own value.
            System.arraycopy(work,0,iv,0,8);
            buffer_update(input,nb-r,r);
        }
        else if (code == DesMode.CBCD.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;   
            input = buffer_append(input,offset,inLen);
    
            work = new byte[8]; // Previous encrypted block
            byte[] tmp = new byte[8]; // Input block copy
            System.arraycopy(iv,0,work,0,8);
        
            for (i=0 ; i < nb/8 ; i++)
            {
                // The ciphertext block is set aside because it, not the decrypted plaintext,
                // chains into the next block's XOR.
                System.arraycopy(input,i*8,tmp,0,8);     
                System.arraycopy(decrypt(input,i*8),0,output,outOffset+i*8,8);
        
                // Xor with previous encrypted block
                for (j=0 ; j < 8 ; j++)
                    output[outOffset+i*8+j] ^= work[j];
        
                System.arraycopy(tmp,0,work,0,8);
            }

            System.arraycopy(work,0,iv,0,8);
            buffer_update(input,nb-r,r);
        }
        else if (code == DesMode.CFBE.toInt())
        {
            byte[] tmp;

            // CFB and OFB work one byte at a time and never touch buffer, so every input byte
            // yields one output byte immediately.
            nb = inLen;
            tmp = new byte[8];

            for (i=0 ; i < nb ; i++)
            {
                // Each byte costs a full block encryption of the register, of which only the first
                // byte is used.
                System.arraycopy(encrypt(iv,0),0,tmp,0,8);
                output[i+outOffset] = (byte)(input[i+offset] ^ tmp[0]);

                // Shift by one byte, feeding back the ciphertext
                for (j=0 ; j < 7 ; j++)
                    iv[j] = iv[j+1];
                // Encryption feeds back the ciphertext byte it just wrote. Decryption below feeds
                // back its input byte, which is the same ciphertext, so both sides keep equal
                // registers.
                iv[7] = output[i+outOffset];
            }
        }
        else if (code == DesMode.CFBD.toInt())
        {
            byte[] tmp;

            nb = inLen;
            tmp = new byte[8];

            for (i=0 ; i < nb ; i++)
            {
                System.arraycopy(encrypt(iv,0),0,tmp,0,8);
                output[i+outOffset] = (byte)(input[i+offset] ^ tmp[0]);

                // Shift by one byte, feeding back the ciphertext
                for (j=0 ; j < 7 ; j++)
                    iv[j] = iv[j+1];
                iv[7] = input[i+offset];
            }
        }
        else if (code == DesMode.OFB.toInt())
        {            
            nb = inLen;            
            for (i=0 ; i < nb ; i++)
            {
                // OFB replaces the register with its own encryption, independent of the data, so
                // encrypting and decrypting are the same operation.
                System.arraycopy(encrypt(iv,0),0,iv,0,8);
                output[i+outOffset] = (byte)(iv[0] ^ input[i+offset]);
            }
        }
        else if (code == DesMode.CFB64E.toInt())
        {
            byte[] tmp;

            tmp = new byte[8];
            // CFB64 buffers partial blocks exactly like ECB and CBC.
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
    
            for (i=0 ; i < nb/8 ; i++)
            {
                // The keystream block is the encryption of the register; after the XOR, the
                // register becomes this block's ciphertext.
                System.arraycopy(encrypt(iv,0),0,tmp,0,8);
                
                for (j=0 ; j < 8 ; j++)
                    output[i*8+outOffset+j] = (byte)(input[i*8+j] ^ tmp[j]);
 
                // Encryption feeds back the ciphertext it wrote to output.
                System.arraycopy(output,i*8+outOffset,iv,0,8);
            }
            buffer_update(input,nb-r,r);
        }
        else if (code == DesMode.CFB64D.toInt())
        {
            byte[] tmp;

            tmp = new byte[8];
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
    
            for (i=0 ; i < nb/8 ; i++)
            {
                System.arraycopy(encrypt(iv,0),0,tmp,0,8);
                                
                for (j=0 ; j < 8 ; j++)
                    output[i*8+outOffset+j] = (byte)(input[i*8+j] ^ tmp[j]);

                // Decryption feeds back the input block, which is the ciphertext.
                System.arraycopy(input,i*8,iv,0,8);
            }
            buffer_update(input,nb-r,r);
        }

        // VERY IMPORTANT : IN MACS, THE LAST INITIALIZATION VECTOR IS NEVER COPIED ANYWHERE
        // IT IS ONLY USED AS AN ARRAY IN THE EVALUATION OF THE MAC,
        // THE NEW DATA IS NEVER MODIFIED
        
        else if (code == DesMode.MAC.toInt() ||
                 code == DesMode.ANSIMAC.toInt() ||
                 code == DesMode.ANSIMAC8.toInt())
        {
          
            // These MAC modes chain like CBC encryption but keep each result only in iv. The plain
            // MAC, ANSIMAC and ANSIMAC8 share this loop and differ only in des_stop_mode.
            nb = buffer_size + inLen;           
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
        
            for (i=0 ; i < nb/8 ; i++)
            {
                // XOR input and previous output
                for (j=0 ; j < 8 ; j++)
                    iv[j] ^= input[i*8+j];

                // Encrypt
                System.arraycopy(encrypt(iv,0),0,iv,0,8);
            }

            buffer_update(input,nb-r,r);
        }

        else if (code == DesMode.RIPEMAC.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
        
            for (i=0 ; i < nb/8 ; i++)
            {
                // RIPEMAC XORs the block into the register both before and after the encryption.
                for (j=0 ; j < 8 ; j++)
                    iv[j] ^= input[i*8+j];

                // Encrypt
                System.arraycopy(encrypt(iv,0),0,iv,0,8);

                for (j=0 ; j < 8 ; j++)
                    iv[j] ^= input[i*8+j];
            }

            buffer_update(input,nb-r,r);
            // Counts the whole blocks consumed here; des_stop_mode needs this total for the length
            // block.
            counter += nb/8;
        }
    }

    /**
     * Finishes the stream: processes the buffered plus final input, applies or removes padding,
     * and returns the number of bytes written to output, which is 8 for every MAC mode. Every
     * normal return passes through makekeys_zero.
     */
    public int des_stop_mode(PadMode pmode,byte[] input,byte[] output,int offset,int inLen,int outOffset) throws DesException
    {
        int code,i,j;
        int r,nb,rlen;
        byte[] tmp;

        rlen = 0;
        // 16 bytes so that RIPEMAC can build its padding block plus a length block; the other
        // modes use only the first 8.
        tmp = new byte[16];

        code = mode.toInt();
        if (code == DesMode.ECBE.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
            // Clearing buffer_size before the nested des_do_mode stops it from prepending the
            // buffer a second time, since input already contains it.
            buffer_size = 0;

            // Do the whole multiple of 8 part
            if (nb >= 8)
            {
                // Only whole blocks are passed, so des_do_mode leaves r = 0 and an empty buffer.
                des_do_mode(input,output,0,nb-r,outOffset);
                outOffset += (nb-r);
                rlen += (nb-r);
            }

            // Pad if necessary
            if (pmode.toInt() != PadMode.NOPAD.toInt())
            {
                // The last r bytes, 0 to 7, go into tmp for padding.
                System.arraycopy(input,nb-r,tmp,0,r);
                // The padded block is encrypted and counted only when Pad.pad returns 1. With
                // NOPAD the r leftover bytes produce no output.
                if (Pad.pad(tmp,r,8,pmode) == 1)
                {
                    System.arraycopy(encrypt(tmp,0),0,output,outOffset,8);
                    rlen += 8;
                }
            }
        }
        else if (code == DesMode.ECBD.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            // The check runs before buffer_append, so a rejected call leaves buffer untouched.
            if (r != 0)
                throw new DesException("Number of bytes not a multiple of 8.");
            input = buffer_append(input,offset,inLen);
            buffer_size = 0;

            // Decrypt the whole multiple of 8
            if (nb > 0)
            {
                // Decipher last block and check format
                if (nb > 8)
                {
                    // All but the last block are decrypted straight to output. The last block is
                    // decrypted into tmp so its padding can be checked before any of it is
                    // written.
                    des_do_mode(input,output,0,nb-8,outOffset);
                    outOffset += (nb-8);
                }
                System.arraycopy(decrypt(input,nb-8),0,tmp,0,8);

                // Unpad or copy
                if (pmode.toInt() != PadMode.NOPAD.toInt())
                {
                	try
                	{
                		// The result is used as the number of data bytes copied from tmp.
                		rlen = Pad.unpad(tmp,8,pmode);
                	}
                	catch (EBadPadding ex)
                	{
                		// Report the bad padding
                		throw new DesException("Bad padding");
                	}
                }
                else
                    rlen = 8;
                System.arraycopy(tmp,0,output,outOffset,rlen);
            }
            else
                rlen = 8;
            // Adds the earlier whole blocks. Example: nb 24 with unpad giving 5 returns 16 + 5 =
            // 21; with nb 0, the 8 set just above cancels the -8, so 0 is returned.
            rlen += (nb-8);
        }
        else if (code == DesMode.CBCE.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
            buffer_size = 0;
            rlen = 0;

            // Do the whole multiple of 8 part
            if (nb >= 8)
            {
                des_do_mode(input,output,0,nb-r,outOffset);
                outOffset += (nb-r);
                rlen += (nb-r);
            }

            // Pad if necessary
            if (pmode.toInt() != PadMode.NOPAD.toInt())
            {
                System.arraycopy(input,nb-r,tmp,0,r);
                // The final padded block chains like any CBC block: it is XORed with iv,
                // encrypted, and stored as the new iv.
                if (Pad.pad(tmp,r,8,pmode) == 1)
                {
                    // Xor, encrypt, and copy iv
                    for (i=0 ; i < 8 ; i++)
                        tmp[i] ^= iv[i];
                    System.arraycopy(encrypt(tmp,0),0,output,outOffset,8);
                    System.arraycopy(output,outOffset,iv,0,8);
                    rlen += 8;
                }
            }
        }
        else if (code == DesMode.CBCD.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            if (r != 0)
                throw new DesException("Number of bytes not a multiple of 8.");
            input = buffer_append(input,offset,inLen);
            buffer_size = 0;
            rlen = 0;

            // Decrypt the whole multiple of 8
            if (nb > 0)
            {
                // Decipher last block, xor and check padding
                if (nb > 8)
                    des_do_mode(input,output,0,nb-8,outOffset);
    
                // At this point, we are nb-8 into the output
                outOffset += nb;
    
                // outOffset now points past the last block, so that block lands at outOffset-8.
                // Here iv holds the second-to-last ciphertext block left by des_do_mode, or the
                // saved chaining value when nb is 8.
                if (pmode.toInt() != PadMode.NOPAD.toInt())
                {
                    System.arraycopy(decrypt(input,nb-8),0,tmp,0,8);
                    for (i=0 ; i < 8 ; i++)
                        tmp[i] ^= iv[i];

                    try
                    {
                    	rlen = Pad.unpad(tmp,8,pmode);
                    }
                    catch (EBadPadding ex)
                    {
                    	// Report the bad padding
                    	throw new DesException("Bad padding");
                    }
                    System.arraycopy(tmp,0,output,outOffset-8,rlen);
                }
                else
                {
                    System.arraycopy(decrypt(input,nb-8),0,tmp,0,8);
                    for (i=0 ; i < 8 ; i++)
                        tmp[i] ^= iv[i];
                    System.arraycopy(tmp,0,output,outOffset-8,8);
                    rlen = 8;
                }
                // Example: nb 16 with unpad giving 3 returns 8 + 3 = 11.
                rlen += (nb-8);
            }
            else
                rlen = 0;
        }
        else if (code == DesMode.CFB64E.toInt())
        {
            // Copy out remaining data
            rlen = buffer_size + inLen;            
            // CFB64 adds no padding to the output. The tail is zero-filled to a whole block only
            // so des_do_mode can process it, and only rlen bytes are copied out.
            if (rlen > 0)
            {
                input = buffer_append(input,offset,inLen);
                buffer_size = 0;
                // Rounds up to a multiple of 8, so rlen 13 gives 16; the new array starts zeroed.
                tmp = new byte[(rlen + 7) & ~7];
                System.arraycopy(input,0,tmp,0,rlen);
                
                // Pad the end
                for (i=rlen ; i%8!=0 ; i++)
                    tmp[i] = 0;
                // i ends at the rounded length. tmp serves as both input and output, which works
                // because des_do_mode copies input through buffer_append first. With buffer_size
                // 0, nothing is prepended and nothing is left in buffer.
                des_do_mode(tmp,tmp,0,i,0);

                System.arraycopy(tmp,0,output,outOffset,rlen);
            }
        }
        else if (code == DesMode.CFB64D.toInt())
        {
            // Copy out remaining data
            rlen = buffer_size + inLen;         
            if (rlen > 0)
            {
                input = buffer_append(input,offset,inLen);
                buffer_size = 0;
                tmp = new byte[(rlen + 7) & ~7];
                System.arraycopy(input,0,tmp,0,rlen);
                
                // Pad the end
                for (i=rlen ; i%8!=0 ; i++)
                    tmp[i] = 0;
                // As in encryption, the zero tail only completes the last keystream block and is
                // never copied out.
                des_do_mode(tmp,tmp,0,i,0);

                System.arraycopy(tmp,0,output,outOffset,rlen);
            }
        }
        else if (code == DesMode.CFBE.toInt() ||
                 code == DesMode.CFBD.toInt() ||
                 code == DesMode.OFB.toInt())
        {
            // Nothing is buffered: process the final input as it comes
            des_do_mode(input,output,offset,inLen,outOffset);
            // These byte modes always write exactly inLen bytes.
            rlen = inLen;
        }
        
        else if (code == DesMode.MAC.toInt() ||
                 code == DesMode.ANSIMAC.toInt() ||
                 code == DesMode.ANSIMAC8.toInt())
        {
            // The plain MAC accepts any pad mode; the ANSI variants require a single-DES state and
            // OPAD.
            if (code != DesMode.MAC.toInt())
            {
                // We are either an ANSIMAC variant or a MAC
                // ANSIMAC variants require DES
                if (!(this instanceof DesStateDes))
                    throw new DesException("Must use DES with mode " + mode.toString());

                // ANSIMACs force pad of type OPAD
                if (pmode.toInt() != PadMode.OPAD.toInt())
                    throw new DesException("Must pad with OPAD with mode " + mode.toString());
            }
                        
            // As in CBC, buffer_size is cleared so the nested call sees only whole blocks. That
            // call writes nothing but advances iv.
            nb = buffer_size + inLen;           
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
            buffer_size = 0;
    
            // Process most data
            if (nb >= 8)
                des_do_mode(input,output,0,nb-r,outOffset);
    
            // Copy out last (possibly full) block
            System.arraycopy(input,nb-r,tmp,0,r);

            // When Pad.pad returns 1, the padded tail is chained into the MAC and its encryption
            // is the result. Otherwise the running iv is copied out unchanged.
            if (Pad.pad(tmp,r,8,pmode) == 1)
            {
                // Update iv and encrypt
                for (i=0 ; i < 8 ; i++)
                    tmp[i] ^= iv[i];
                System.arraycopy(encrypt(tmp,0),0,output,outOffset,8);
            }
            else
                System.arraycopy(iv,0,output,outOffset,8);

            // Only ANSIMAC adds a decrypt with key2 and a re-encrypt with the first key; ANSIMAC8
            // returns the plain chained value. swapKeys runs twice so that key holds the first key
            // again for the last encryption.
            if (code == DesMode.ANSIMAC.toInt())
            {
                ((DesStateDes)this).swapKeys();
    
                // Decrypt with the second key
                System.arraycopy(decrypt(output,outOffset),0,output,outOffset,8);
    
                // Switch back to the first key
                ((DesStateDes)this).swapKeys();
    
                // Now encrypt with FIRST key
                System.arraycopy(encrypt(output,outOffset),0,output,outOffset,8);
            }

            rlen = 8;
        }
        else if (code == DesMode.RIPEMAC.toInt())
        {
            nb = buffer_size + inLen;
            r = nb % 8;
            input = buffer_append(input,offset,inLen);
            buffer_size = 0;

            // Whole blocks advance iv and add (nb-r)/8 to counter, so counter holds all whole
            // message blocks before the length is read.
            if (nb >= 8)
                des_do_mode(input,output,0,nb-r,outOffset);
            
            // Build padding block
            System.arraycopy(input,nb-r,tmp,0,r);
         
            // The return value is ignored because both 8-byte blocks of tmp, the padded tail and
            // the length block, are always processed.
            Pad.pad(tmp,r,8,PadMode.MDCPAD);

            // Treat length
            int original_length = (counter*8+r)*8;
            // The length is in bits: counter 2 and r 3 give (16 + 3) * 8 = 152, stored by
            // Convert.bendian_int2byte at tmp offset 12.
            Convert.bendian_int2byte(tmp,12,original_length);
         
            // Both blocks run through the RIPEMAC loop, which updates iv; counter also grows by 2,
            // after the length was taken.
            des_do_mode(tmp,output,0,16,outOffset);
        
            // For ripemac, we output the encryption of iv under the xored keys.
            XORkeys();
            // The final iv, encrypted once more under the schedule changed by XORkeys, is the
            // 8-byte MAC.
            System.arraycopy(encrypt(iv,0),0,output,outOffset,8);

            rlen = 8;
        }

        // Rebuilds the key schedule from a fixed zero key, replacing the one derived from the
        // caller's key. Any further call runs under that schedule.
        makekeys_zero();
        
        return rlen;
    }
    
    // Internal functions
    
    private byte[] buffer_append(byte[] input,int offset,int len)
    {
        // Returns a new array: the buffered bytes followed by len bytes of input from offset.
        // buffer itself is not cleared, so callers follow with buffer_update or reset buffer_size.
        byte[] res = new byte[len + buffer_size];
        
        System.arraycopy(buffer,0,res,0,buffer_size);
        System.arraycopy(input,offset,res,buffer_size,len);
        
        return res;
    }

    /**
     * Stores len bytes, 0 to 7, as the new buffer.
     */
    private void buffer_update(byte[] input,int offset,int len)
    {
        System.arraycopy(input,offset,buffer,0,len);
        buffer_size = len;
    }

    // Abstract functions
    
    abstract void makekeys(byte[] keys) throws DesException;
    /**
     * Encrypts or decrypts one 8-byte block at offs; callers copy 8 bytes from the returned array.
     */
    abstract byte[] encrypt(byte[] data,int offs);
    abstract byte[] decrypt(byte[] data,int offs);
    abstract void makekeys_zero() throws DesException;
    /**
     * In this class, only the RIPEMAC finish calls XORkeys.
     */
    abstract void XORkeys() throws DesException;
    
    // Save / restore functions
    
    abstract byte[] getKeys();
    /**
     * Saves and restores the derived key schedule as bytes, not the raw key.
     */
    abstract void setKeys(byte[] keys);
}
