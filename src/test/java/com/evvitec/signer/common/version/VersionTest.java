/*
 * Checks the product name, full version string and major number exposed by Version.INSTANCE
 * against fixed values.
 */
package com.evvitec.signer.common.version;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void readsTheVersionResource() {
        Version version = Version.INSTANCE;
        assertEquals("Signer client SDK", version.getProductName());
        assertEquals("1.0.0", version.getFullVersion());
        assertEquals(1, version.getMajor());
    }
}
