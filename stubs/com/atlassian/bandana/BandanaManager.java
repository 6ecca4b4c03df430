/* Stand-in for Confluence: its settings store, kept in <confluence.home>/bandana.properties. */
package com.atlassian.bandana;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

public class BandanaManager {

	private final File file = new File(System.getProperty("confluence.home"), "bandana.properties");
	private final Properties values = new Properties();

	public BandanaManager() throws IOException {
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
		}
	}

	public Object getValue(ConfluenceBandanaContext context, String key) {
		return values.getProperty(context + "." + key);
	}

	public void setValue(ConfluenceBandanaContext context, String key, Object value) {
		// Only String values can be saved because of this cast; Confluence's Bandana also stores
		// other serializable objects.
		values.setProperty(context + "." + key, (String) value);
		store();
	}

	public void removeValue(ConfluenceBandanaContext context, String key) {
		values.remove(context + "." + key);
		store();
	}

	private void store() {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
