/* Stand-in for Confluence: where it keeps attachments. */
package com.atlassian.confluence.pages.persistence.dao;

import java.io.File;

public class BootstrapAttachmentLocationResolver {

	public File getFileLocation() {
		return new File(System.getProperty("confluence.home"), "attachments");
	}
}
