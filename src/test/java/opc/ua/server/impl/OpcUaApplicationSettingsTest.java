/*
 * Checks that load takes the port, vendor, issuer, ORB port and service kind from a test
 * properties file, uses defaults for keys the file lacks, and returns false when the file is
 * missing.
 */
package opc.ua.server.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OpcUaApplicationSettingsTest {

	@Test
	void loadTakesTheFileAndDefaultsForAbsentKeys() {
		OpcUaApplicationSettings settings = new OpcUaApplicationSettings();
		// A true result means the file was found and read.
		assertTrue(settings.load("OpcUaApplicationSettingsTest.properties"));
		assertEquals(4841, settings.getPort());
		assertEquals("ACME", settings.getVendorName());
		assertEquals("ACMESampleCA", settings.getIssuerName());
		assertEquals(11153, settings.getOrbPort());
		assertEquals("XX", settings.getServiceKind());
		assertFalse(settings.getAllowUnencrypted());
	}

	@Test
	void loadOfAMissingFileFails() {
		assertFalse(new OpcUaApplicationSettings().load("missing.properties"));
	}
}
