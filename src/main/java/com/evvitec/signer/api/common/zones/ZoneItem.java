package com.evvitec.signer.api.common.zones;

import java.net.InetAddress;

/**
 * One entry of a zone, an address range or host name that addresses are tested against with
 * doesInclude.
 */
public interface ZoneItem {

	public String toString();

	public boolean isAccessible();

	public boolean doesInclude(InetAddress ip);

	public int getMask();
	
	/**
	 * @return a list of IP addresses that the receiver should translate into
	 */
	public InetAddress[] getIpAddresses();
}
