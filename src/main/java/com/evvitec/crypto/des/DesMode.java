/*
 * Thirteen DES mode constants numbered 0 to 12, each pairing a number with a name through
 * Constant. The private constructor fixes the set, and DesMech picks its processing path by
 * comparing toInt() values.
 */
package com.evvitec.crypto.des;

import com.evvitec.crypto.util.constant.Constant;

public class DesMode extends Constant
{
    private DesMode(int num,String name)
    {
        super(num,name);
    }
    
    public static final DesMode ECBE     = new DesMode(0,"ECBE");
    public static final DesMode ECBD     = new DesMode(1,"ECBD");
    public static final DesMode CBCE     = new DesMode(2,"CBCE");
    public static final DesMode CBCD     = new DesMode(3,"CBCD");
    public static final DesMode CFBE     = new DesMode(4,"CFBE");
    public static final DesMode CFBD     = new DesMode(5,"CFBD");
    /**
     * These are distinct from CFBE and CFBD, and DesMech sends them through des_stop_mode instead
     * of des_do_mode.
     */
    public static final DesMode CFB64E   = new DesMode(6,"CFB64E");
    public static final DesMode CFB64D   = new DesMode(7,"CFB64D");
    public static final DesMode OFB      = new DesMode(8,"OFB");
    public static final DesMode MAC      = new DesMode(9,"MAC");
    public static final DesMode ANSIMAC  = new DesMode(10,"ANSIMAC");
    public static final DesMode ANSIMAC8 = new DesMode(11,"ANSIMAC8");
    public static final DesMode RIPEMAC  = new DesMode(12,"RIPEMAC");
}
