/*
 * Checks the Settings defaults and value parsing for both server generations, and the
 * version-string test that chooses generation 4.
 */
package com.evvitec.luxtrust.signinglibrary.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SettingsTest {

	@Test
	void missingOrUnparsableValuesFallBackToDefaults() {
		Settings signer4 = new Settings(new Properties(), true);
		assertEquals("https://signer4forward/signer-forwarder/", signer4.getSignerURL());
		assertEquals("", signer4.getSRP_N());
		assertEquals("", signer4.getSRP_g());

		Properties prop = new Properties();
		prop.setProperty("window.width.min", " 200");
		prop.setProperty("window.height.min", "300");
		prop.setProperty("signer.encryptresult", " Yes ");
		prop.setProperty("signer.SRP_N", "ff");
		Settings signer3 = new Settings(prop, false);
		assertEquals("http://signerforwarder:8080/Signer/forwarder", signer3.getSignerURL());
		// The width with a leading space yields 150 rather than 200, the fallback this test
		// expects, while the unpadded 300 is kept.
		assertEquals(150, signer3.getMinWindowWidth());
		assertEquals(300, signer3.getMinWindowHeight());
		// Yes with surrounding spaces reads as true, but 1 reads as false.
		assertTrue(signer3.encryptResult());
		// An SRP_N value given for a generation 3 Settings still yields null.
		assertNull(signer3.getSRP_N());

		prop.setProperty("signer.encryptresult", "1");
		assertFalse(new Settings(prop, false).encryptResult());
	}

	@Test
	void useSigner4TestsFirstPartOnly() {
		// useSigner4 looks only at the part before the first dot: 4.x and 41.0 pass, 3.9.4 does
		// not, and a bare dot or null gives false rather than throwing.
		assertTrue(VersionWebServiceUtil.useSigner4("4.x\n"));
		assertTrue(VersionWebServiceUtil.useSigner4("41.0"));
		assertFalse(VersionWebServiceUtil.useSigner4("3.9.4"));
		assertFalse(VersionWebServiceUtil.useSigner4("."));
		assertFalse(VersionWebServiceUtil.useSigner4(null));
	}
}
