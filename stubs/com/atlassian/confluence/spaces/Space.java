/* Stand-in for Confluence: a space, known by its id. */
package com.atlassian.confluence.spaces;

public class Space {

	private final long id;

	public Space(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
