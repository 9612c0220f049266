/*
 * Closed set of the DES variants, each with a numeric code and a name; DesState compares the
 * codes.
 */
package com.evvitec.crypto.des;

import com.evvitec.crypto.util.constant.Constant;

public class DesType extends Constant
{
    private DesType(int num,String name)
    {
        super(num,name);
    }
    
    public static final DesType DES  = new DesType(0,"DES");
    public static final DesType DES3 = new DesType(1,"DES3");
}
