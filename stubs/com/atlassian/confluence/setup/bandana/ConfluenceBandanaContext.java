/* Stand-in for Confluence: a settings scope. */
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {

	public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext("global");

	private final String key;

	private ConfluenceBandanaContext(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
