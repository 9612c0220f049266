package com.evvitec.luxtrust.signinglibrary.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.evvitec.common.utils.Hex;

import signerstub.SignerStub;

class SettingsTest {

	@Test
	void shippedSigner4SettingsGiveUrlAndSrpGroup() throws Exception {
		Properties prop = new Properties();
		try (InputStream is = Settings.class.getResourceAsStream("/settings.signer4.properties")) {
			prop.load(is);
		}
		Settings settings = new Settings(prop, true);
		assertTrue(settings.getSignerURL().startsWith("http://127.0.0.1:"));
		assertEquals(256, Hex.decode(settings.getSRP_N()).length);
		assertEquals(2, new java.math.BigInteger(1, Hex.decode(settings.getSRP_g())).intValue());
	}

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
		assertEquals(150, signer3.getMinWindowWidth());
		assertEquals(300, signer3.getMinWindowHeight());
		assertTrue(signer3.encryptResult());
		assertNull(signer3.getSRP_N());

		prop.setProperty("signer.encryptresult", "1");
		assertFalse(new Settings(prop, false).encryptResult());
	}

	@Test
	void versionWebServiceOfTheStandInChoosesTheSigner() throws Exception {
		Properties prop = new Properties();
		try (InputStream is = Settings.class.getResourceAsStream("/settings.signer.selector.properties")) {
			prop.load(is);
		}
		String url = prop.getProperty("signer.versionUrl");
		SignerStub stub = new SignerStub(Paths.get("stubs", "signer"), new URL(url).getPort(), 0, 0);
		try {
			String version = VersionWebServiceUtil.getVersionFromWebService(url);
			assertEquals("4.x\n", version);
			assertTrue(VersionWebServiceUtil.useSigner4(version));
			stub.setVersion("3.x");
			assertFalse(VersionWebServiceUtil.useSigner4(VersionWebServiceUtil.getVersionFromWebService(url)));
		} finally {
			stub.close();
		}
		assertNull(VersionWebServiceUtil.getVersionFromWebService(url));
	}

	@Test
	void useSigner4TestsFirstPartOnly() {
		assertTrue(VersionWebServiceUtil.useSigner4("4.x\n"));
		assertTrue(VersionWebServiceUtil.useSigner4("41.0"));
		assertFalse(VersionWebServiceUtil.useSigner4("3.9.4"));
		assertFalse(VersionWebServiceUtil.useSigner4("."));
		assertFalse(VersionWebServiceUtil.useSigner4(null));
	}
}
