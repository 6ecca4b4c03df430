/* Stand-in for Confluence: spreads content folders over subfolders derived from the id. */
package com.atlassian.confluence.pages.persistence.dao.filesystem;

import java.io.File;

public class HierarchicalContentFileSystemHelper {

	public File getDirectory(File parentDir, long id) {
		return new File(new File(parentDir, String.valueOf(id % 100)), String.valueOf(id));
	}
}
