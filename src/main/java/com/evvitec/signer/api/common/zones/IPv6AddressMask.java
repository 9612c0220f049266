package com.evvitec.signer.api.common.zones;

import com.evvitec.signer.common.exceptions.ZoneItemParseException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPv6AddressMask implements ZoneItem {
	
	
	private int mask;
	private Inet6Address ip;
	private long ipHigh, ipLow; // first 64 bits and last 64 bits 

	/**
	 * This method uses a bit extra-strict check, just to make sure
	 * that non-IPv6 addresses will be thrown into other boxes.
	 * 
	 * @param str
	 * @return whether this string looks parsable by {@link IPv6AddressMask}
	 */
	public static boolean looksParsable(String str) {
		// Letters are limited to hex digits, so most hostnames fail. The two-colon rule keeps out
		// dotted IPv4 text, while "::1" passes.
		final boolean defaultCheck = str.matches("([\\:\\.\\dabcdefABCDEF]+)(/\\d+)?");
		final boolean atLeastTwoColonsCheck = str.matches(".*:.*:.*");
		return defaultCheck && atLeastTwoColonsCheck;
	}
	
	/**
	 * @param str
	 * @throws ZoneItemParseException if the <code>str</code> cannot be parsed into an actual IPv6 address mask
	 */
	public IPv6AddressMask(String str) throws ZoneItemParseException {
		String[] parts = str.split("/");
		if (parts.length > 2)
			throw new ZoneItemParseException("This does not look like an IPv6 address mask (too many separators): " + str);
		String ipStr = parts[0];
		String maskStr = parts.length < 2 ? "128" : parts[1];
		try {
			InetAddress addr = InetAddress.getByName(ipStr);
			if (addr instanceof Inet6Address)
				ip = (Inet6Address)addr;
			else
				throw new ZoneItemParseException("The IPv6 address looks more like an IPv4 address");
		} catch(UnknownHostException ex) {
			throw new ZoneItemParseException("The IPv6 address is wrong");
		}
		// The 16 bytes are split big-endian into two longs so prefix tests work on 64-bit halves.
		// Reading 16 bytes cannot run short, so the IOException is not expected.
		byte[] inetAdd = ip.getAddress();
		DataInputStream io = new DataInputStream(new ByteArrayInputStream(inetAdd));
		try {
			ipHigh = io.readLong();
			ipLow = io.readLong();
		} catch(IOException ex) {}
		
		try {
			// "addr/" loses its empty mask part in split and gets 128. Only a blank mask such as
			// "addr/ " reaches this check.
			if (maskStr.trim().length() == 0) throw new ZoneItemParseException("The IPv6 mask must not be an empty string");			
			mask = Integer.parseInt(maskStr.trim());
			if ((mask < 0) || (mask > 128))
				throw new ZoneItemParseException("The IP mask should be between 0 and 128 (both inclusive): " + mask);
		} catch(NumberFormatException ex) {
			throw new ZoneItemParseException("This does not look like an IPv6 mask (bad value): " + maskStr);
		}
	}
	
	@Override
	public String toString() {
		String maskStr = (mask != 128) ? "/" + mask : "";
		return ip.getHostAddress() + maskStr;
	}
	
	/**
	 * Always return true, therefore the translation in {@link #getIpAddresses} should be possible to perform.
	 */
	@Override
	public boolean isAccessible() {
		return true;
	}

	@Override
	public boolean doesInclude(InetAddress ip) {
		long ipHigh = 0, ipLow = 0;
		if (!(ip instanceof Inet6Address))
			return false;
		byte[] ipBytes = ip.getAddress();
		DataInputStream io = new DataInputStream(new ByteArrayInputStream(ipBytes));
		try {
			ipHigh = io.readLong();
			ipLow = io.readLong();
		} catch(IOException ex) {}
		return doesInclude(ipHigh, ipLow);
	}

	/**
	 * Prefixes of 64 or more must match the whole high half, while shorter ones compare only the
	 * high half. Mask 48 gives 0xFFFFFFFFFFFF0000, and mask 128 gives all ones in the low half.
	 */
	private boolean doesInclude(final long ip2High, final long ip2Low) {
		if (mask >= 64) {
			if (ip2High != ipHigh)
				return false;
			// a shift by 64 would wrap around, so a /64 mask ignores the low half explicitly
			final long netmask = mask == 64 ? 0L : ~((1L << (128 - mask)) - 1);
			return (ipLow & netmask) == (ip2Low & netmask);
		} else {
			// Mask 0 is special-cased for the same wrap-around reason, so /0 includes every IPv6
			// address.
			final long netmask = mask == 0 ? 0L : ~((1L << (64 - mask)) - 1);
			return (ipHigh & netmask) == (ip2High & netmask);
		}
	}
	public int getMask() {
		return mask;
	}

	@Override
	public InetAddress[] getIpAddresses() {
		return new InetAddress[]{ip};
	}

}
