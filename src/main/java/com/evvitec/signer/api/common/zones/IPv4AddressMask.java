package com.evvitec.signer.api.common.zones;

import com.evvitec.signer.common.exceptions.ZoneItemParseException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPv4AddressMask implements ZoneItem {

	private Inet4Address ip;
	private int ipAsInt;
	private int mask;
	
	public Inet4Address getIpAddress() {
		return ip;
	}

	public int getMask() {
		return mask;
	}

	/**
	 * @param str
	 * @return whether this string looks parsable by {@link IPv4AddressMask}
	 */
	public static boolean looksParsable(String str) {
		final String safe = "./- ";
		// A character check only, without trimming; real validation is the constructor's, so text
		// such as "1-2" passes here and fails there.
		for (char ch: str.toCharArray()) {
			if (!(Character.isDigit(ch) ||
					safe.contains("" + ch))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param str
	 * @throws ZoneItemParseException if the <code>str</code> cannot be parsed into an actual IPv4 address mask
	 */
	public IPv4AddressMask(String str) throws ZoneItemParseException {
		String[] parts = str.split("/");
		if (parts.length > 2)
			throw new ZoneItemParseException("This does not look like an IPv4 address mask (too many separators): " + str);
		String ipStr = parts[0];
		String maskStr = parts.length < 2 ? "32" : parts[1];			
		try {
			String[] segs = ipStr.split("\\.");
			if (segs.length != 4)
				throw new ZoneItemParseException("This does not look like an IPv4 address (wrong number of dots): " + ipStr);
			byte[] rawIP = new byte[segs.length];
			ipAsInt = 0;
			for (int i = 0; i < rawIP.length; i++) {
				// parseShort accepts a sign, so "-1" parses and is stopped by the range check.
				short address = Short.parseShort(segs[i].trim());
				if ((address < 0) || (address > 0xff))
					throw new ZoneItemParseException("This does not look like an IPv4 address (illegal value): " + ipStr);
				ipAsInt = (ipAsInt << 8) + address;
				rawIP[i] = (byte) address;
			}
			InetAddress addr = InetAddress.getByAddress(rawIP);
			if (!(addr instanceof Inet4Address))
				throw new ZoneItemParseException("This is a valid inet address but not an IPv4 address: " + ipStr);
			ip = (Inet4Address)addr; 
		} catch(NumberFormatException ex) {
			throw new ZoneItemParseException("This does not look like an IPv4 address (bad value): " + ipStr);
		} catch(UnknownHostException ex) {
			throw new ZoneItemParseException("This does not look like an IPv4 address (unknown): " + ipStr);
		}
		try {
			mask = Integer.parseInt(maskStr.trim());
			if ((mask < 0) || (mask > 32))
				throw new ZoneItemParseException("The IP mask should be between 0 and 32 (both inclusive): " + mask);
		} catch(NumberFormatException ex) {
			throw new ZoneItemParseException("This does not look like an IPv4 mask (bad value): " + maskStr);
		}
	}
	
	@Override
	public String toString() {
		String maskStr = (mask != 32) ? "/" + mask : "";
		return ip.getHostAddress() + maskStr;
	}
	
	/**
	 * Always return true, therefore the translation in {@link #getIpAddresses} should be possible to perform.
	 */
	@Override
	public boolean isAccessible() {
		return true;
	}

	public boolean doesInclude(int ipAsInt) {
		final int netmask = (int)(~((1L << (32 - mask)) - 1));
		return (this.ipAsInt & netmask) == (ipAsInt & netmask);
	}
	
	@Override
	public boolean doesInclude(InetAddress ip) {
		if (!(ip instanceof Inet4Address))
			return false;
		byte[] ipBytes = ip.getAddress();
        int ipint = ((((((ipBytes[0] & 0xff) << 8) + (ipBytes[1] & 0xff)) << 8)+ (ipBytes[2] & 0xff)) << 8) 
                + (ipBytes[3] & 0xff);
		return doesInclude(ipint);
	}
	
	@Override
	public InetAddress[] getIpAddresses() {
		return new InetAddress[]{getIpAddress()};
	}
}
