/*
 * Drives the scanner settings screen through the Host harness. Saving five fields must report
 * success, and a fresh screen must then show each saved value. A later save that sets the email to
 * a blank must empty only that field. A second test checks that the settings action asks for the
 * Confluence administrator permission.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.config;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.atlassian.confluence.Host;

public class ConfigureScannerSettingsTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Before
	public void setHome() {
		// Each test gets its own empty home folder, so the settings file starts absent and saved
		// values never carry over between tests. The property must be set before any Host is
		// built, because BandanaManager reads it when it is constructed.
		System.setProperty("confluence.home", home.getRoot().getPath());
	}

	@Test
	public void savedSettingsShowOnTheNextScreenAndBlankOnesAreRemoved() throws Exception {
		// With changes given, configure returns the page rendered by the save action, which must
		// carry the success message.
		String saved = new Host().configure("cmd=clamscan", "parameters=--remove=yes", "email=admin@example.com",
				"commentMessage=Removed $filename", "replacementMessage=Removed by the scanner");
		assertTrue(saved, saved.contains("The scanner settings have been saved."));
		// A new Host also means a new BandanaManager, so the values can only come back through the
		// settings file it reloads from the home folder.
		String screen = new Host().configure();
		for (String value : new String[] { "\"clamscan\"", "\"--remove=yes\"", "\"admin@example.com\"",
				">Removed $filename<", ">Removed by the scanner<" }) {
			assertTrue(screen, screen.contains(value));
		}
		// A lone space is sent as the email. configure posts every field with its current value
		// unless it is changed, so the command saved earlier must survive while the email shows
		// empty.
		new Host().configure("email= ");
		screen = new Host().configure();
		assertTrue(screen, screen.contains("name=\"email\" value=\"\"") && screen.contains("\"clamscan\""));
	}

	@Test
	public void settingsAskForTheAdministratorPermission() throws Exception {
		// The Host is built first so that its components are registered in ContainerManager before
		// the action is created.
		new Host();
		assertTrue(new ConfigureScannerSettings().getPermissionTypes().contains("ADMINISTRATECONFLUENCE"));
	}
}
