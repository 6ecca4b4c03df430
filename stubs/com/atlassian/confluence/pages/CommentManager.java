/* Stand-in for Confluence: adds comments to pages. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class CommentManager {

	public Comment addCommentToObject(ContentEntityObject page, Comment parent, String body) {
		Comment comment = new Comment(body);
		page.getComments().add(comment);
		return comment;
	}
}
