/*
 * Parses a comma-separated zone list into ZoneItem objects and checks which addresses they
 * include. includes treats the list as a union, returning true as soon as any item matches.
 */
package com.evvitec.signer.api.common.zones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

class ZoneItemsTest {

    private static boolean includes(ZoneItems zones, String ip) throws Exception {
        InetAddress address = InetAddress.getByName(ip);
        for (ZoneItem item : zones.getZoneItems()) {
            if (item.doesInclude(address)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void parsesAndMatchesIPv4IPv6AndHostNames() throws Exception {
        // Spaces around the commas are tolerated, and each entry becomes the ZoneItem subtype for
        // its form: IPv4 mask, IPv6 mask or host name.
        ZoneItems zones = new ZoneItems("10.0.0.0/8, 2001:db8::/32 ,localhost");
        List<ZoneItem> items = zones.getZoneItems();
        assertEquals(3, items.size());
        assertTrue(items.get(0) instanceof IPv4AddressMask);
        assertTrue(items.get(1) instanceof IPv6AddressMask);
        assertTrue(items.get(2) instanceof Hostname);

        // /8 keeps only the first byte, so any 10.x.x.x matches; /32 on IPv6 keeps the bytes 20 01
        // 0d b8, so 2001:db9:: with 0d b9 falls outside.
        assertTrue(includes(zones, "10.200.3.4"));
        assertFalse(includes(zones, "11.0.0.1"));
        assertTrue(includes(zones, "2001:db8:ffff::7"));
        assertFalse(includes(zones, "2001:db9::7"));
        assertTrue(includes(zones, "127.0.0.1"));

        // the raw form joins with ", " and parses again
        assertEquals(3, new ZoneItems(zones.getZoneItemsRaw()).getZoneItems().size());
    }

    @Test
    void hostnameComparesOnlyItsIPv4Addresses() throws Exception {
        // 2001:db8::1 starts with the bytes of 32.1.13.184
        Hostname host = new Hostname("2001:db8::1");
        // A name that is itself an IPv6 literal still counts as accessible, but with no IPv4
        // addresses to compare it includes nothing, not even an address sharing its leading bytes.
        assertTrue(host.isAccessible());
        assertFalse(host.doesInclude(InetAddress.getByName("32.1.13.184")));
    }
}
