/* Stand-in for Confluence: a page, with its comments. */
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.List;

import com.atlassian.confluence.pages.Comment;

/**
 * Concrete here, though Confluence's ContentEntityObject is abstract.
 */
public class ContentEntityObject {

	private final long id;
	private final String displayTitle;
	private final List<Comment> comments = new ArrayList<Comment>();

	public ContentEntityObject(long id, String displayTitle) {
		this.id = id;
		this.displayTitle = displayTitle;
	}

	public long getId() {
		return id;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getUrlPath() {
		return "/pages/viewpage.action?pageId=" + id;
	}

	public List<Comment> getComments() {
		return comments;
	}

	@Override
	public String toString() {
		return "page " + id + " \"" + displayTitle + "\"";
	}
}
