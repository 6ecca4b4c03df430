/* Stand-in for Confluence: a comment on a page. */
package com.atlassian.confluence.pages;

public class Comment {

	private final String body;

	public Comment(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return body;
	}
}
