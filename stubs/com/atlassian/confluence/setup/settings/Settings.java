/* Stand-in for Confluence: its global settings. */
package com.atlassian.confluence.setup.settings;

public class Settings {

	private final String baseUrl;

	public Settings(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
