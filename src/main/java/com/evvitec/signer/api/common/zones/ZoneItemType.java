package com.evvitec.signer.api.common.zones;

import com.evvitec.signer.common.exceptions.ZoneItemParseException;

public enum ZoneItemType {
	IPv4_MASK {
		@Override
		public boolean isOfType(String item) {
			return IPv4AddressMask.looksParsable(item);
		}

		@Override
		public ZoneItem parseInto(String item) throws ZoneItemParseException {
			return new IPv4AddressMask(item);
		}
	},
	IPv6_MASK {
		@Override
		public boolean isOfType(String item) {
			return IPv6AddressMask.looksParsable(item);
		}

		@Override
		public ZoneItem parseInto(String item) throws ZoneItemParseException {
			return new IPv6AddressMask(item);
		}
	},
	HOSTNAME {
		@Override
		public boolean isOfType(String item) {
			return Hostname.looksParsable(item);
		}

		@Override
		public ZoneItem parseInto(String item) throws ZoneItemParseException {
			return new Hostname(item);
		}
	};

	/**
	 * @param item
	 * @return whether this string (associated with this zone item type, such as HOSTNAME) looks as if it 
	 * 			could be parsable by a particular implementation of a ZoneItem 
	 * 			(such as Hostname, whose constructor takes a parameter of type String)
	 */
	abstract boolean isOfType(String item);

	/**
	 * @param str
	 * @throws ZoneItemParseException if the <code>str</code> cannot be parsed into an actual zone item
	 */
	abstract ZoneItem parseInto(String str) throws ZoneItemParseException;
	
	public static ZoneItem parseIntoInstance(String item) throws ZoneItemParseException {
		// The first type whose check passes is used. If its parse throws, the other types are not
		// tried.
		for (ZoneItemType type: ZoneItemType.values()) {
			if (type.isOfType(item)) {
				return type.parseInto(item);
			}
		}
		// Reached when no check passes, for example a host name with an inner space.
		throw new ZoneItemParseException("No zone item type matching: " + item);
	}
}
