/*
 * Represents a zone entry given as a host name and matches IPv4 addresses against what the name
 * resolves to. The DNS lookup runs lazily in isAccessible, which fills ips and a matching list of
 * IPv4 addresses packed into ints; getIpAddresses and both doesInclude methods call it first, and
 * its outcome, success or failure, is kept for the object's lifetime.
 */
package com.evvitec.signer.api.common.zones;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class Hostname implements ZoneItem {

    private String name;
    private InetAddress[] ips;
    private int[] ipsAsInt;

    public String getName() {
        return name;
    }

    public InetAddress[] getIpAddresses() {
        return isAccessible() ? ips : new InetAddress[0];
    }

    /**
     * @param str
     * @return whether this string looks parsable by {@link Hostname}
     */
    public static boolean looksParsable(String str) {
        final String safe = ".-_";
        // After trimming only letters, digits, '.', '-' and '_' are allowed, so dotted IPv4 text
        // and the empty string also pass.
        for (char ch: str.trim().toCharArray()) {
            if (!(Character.isLetterOrDigit(ch) ||
                    safe.contains("" + ch))) {
                return false;
            }
        }
        return true;
    }

    public Hostname(String str) {
        this.name = str.trim();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * @return whether this hostname is translatable into IP addresses through DNS
     */
    public boolean isAccessible() {
        // A failed lookup left an empty array here, so it returns false without asking DNS again.
        if (ips != null) {
            return ips.length > 0;
        } else {
            try {
                ips = InetAddress.getAllByName(name);
                ipsAsInt = new int[ips.length];
                int i = 0;
                for (InetAddress ip: ips) {
                    // IPv6 results stay in ips but are left out of ipsAsInt, so i counts only IPv4
                    // entries.
                    if (!(ip instanceof Inet4Address))
                        continue;
                    byte[] ipBytes = ip.getAddress();
                    int ipint = ((((((ipBytes[0] & 0xff) << 8) + (ipBytes[1] & 0xff)) << 8)+ (ipBytes[2] & 0xff)) << 8) 
                            + (ipBytes[3] & 0xff);
                    ipsAsInt[i] = ipint;
                    i++;
                }
                // Cuts off the slots left unused by skipped IPv6 entries.
                ipsAsInt = Arrays.copyOf(ipsAsInt, i);
                return true;
            } catch (UnknownHostException ex) {
                ips = new InetAddress[0];
                ipsAsInt = new int[0];
                return false;
            }
        }
    }

    /**
     * @param ip
     * @return whether the <code>ip</code> is included in the hostname, 
     * 			that means if it matches any of the IP addresses that the host name translates into
     */
    public boolean doesInclude(InetAddress ip) {
        if (!(ip instanceof Inet4Address))
            return false;
        if (!isAccessible())
            return false;
        byte[] ipBytes = ip.getAddress();
        int ipint = ((((((ipBytes[0] & 0xff) << 8) + (ipBytes[1] & 0xff)) << 8)+ (ipBytes[2] & 0xff)) << 8) 
                + (ipBytes[3] & 0xff);
        return doesInclude(ipint);
    }

    public int getMask() {
        // A name stands for exact addresses, so it reports a full 32-bit mask.
        return 32;
    }

    private boolean doesInclude(int ipAsInt) {
        if (!isAccessible())
            return false;
        if (ipsAsInt == null)
            return false;
        for (int candidate: ipsAsInt)
        	if (candidate == ipAsInt)
                return true;
        return false;
    }

}
