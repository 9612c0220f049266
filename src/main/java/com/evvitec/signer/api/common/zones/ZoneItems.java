/*
 * Holds an ordered list of zone items and converts between it and comma-separated text. The string
 * constructor and addZoneItem pass each trimmed entry to ZoneItemType.parseIntoInstance, which
 * uses the first of the IPv4, IPv6 and host name forms whose character check passes;
 * getZoneItemsRaw joins the items' toString output with ", ".
 */
package com.evvitec.signer.api.common.zones;

import com.evvitec.signer.common.exceptions.ZoneItemParseException;

import java.util.ArrayList;
import java.util.List;

public class ZoneItems {

	private List<ZoneItem> zoneItems;
	
	public ZoneItems(List<ZoneItem> items) {
		// A given list is kept as is, not copied, so changes through either reference show in
		// both.
		this.zoneItems = items != null ? items : new ArrayList<ZoneItem>();
	}
	
	public ZoneItems(String items) throws ZoneItemParseException {
		this.zoneItems = parseZoneItems(items);
	}

	public List<ZoneItem> getZoneItems() {
		return zoneItems;
	}
	
	public String getZoneItemsRaw() {
		return formatZoneItems(zoneItems);
	}
	
    public void clearZoneItems() {
    	zoneItems.clear();
    }
    
    public void addZoneItem(String item) throws ZoneItemParseException {
    	ZoneItem zoneItem = ZoneItemType.parseIntoInstance(item.trim());
    	// Reached only after a successful parse, so a bad entry leaves the list unchanged.
    	zoneItems.add(zoneItem);
    }
	
	private static List<ZoneItem> parseZoneItems(String str) throws ZoneItemParseException {
		List<ZoneItem> zoneItems = new ArrayList<ZoneItem>();
		if (str == null)
			return zoneItems;
		// Entries are split on commas, trimmed, and blank ones skipped; null gives an empty list.
		for (String item: str.split(",")) {
			if (!item.trim().equals("")) {
				zoneItems.add(ZoneItemType.parseIntoInstance(item.trim()));
			}
		}
		return zoneItems;
	}
	
	private String formatZoneItems(List<ZoneItem> zitems) {
		StringBuffer buffer = new StringBuffer();
		for (ZoneItem zi: zitems) {
			buffer.append(", ");
			buffer.append(zi.toString());
		}
		String result = buffer.toString();
		if (result.startsWith(", "))
			return result.substring(2);
		return result;
	}

}
