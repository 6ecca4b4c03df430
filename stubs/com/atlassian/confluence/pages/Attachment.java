/* Stand-in for Confluence: one version of a file attached to a page. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

public class Attachment {

	private final String fileName;
	private final ContentEntityObject container;
	private final Space space;
	private final ContentId contentId;
	private final int version;
	private long fileSize;
	private String mediaType;

	public Attachment(String fileName, ContentEntityObject container, Space space, ContentId contentId, int version,
			long fileSize, String mediaType) {
		this.fileName = fileName;
		this.container = container;
		this.space = space;
		this.contentId = contentId;
		this.version = version;
		this.fileSize = fileSize;
		this.mediaType = mediaType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDisplayTitle() {
		return fileName;
	}

	public ContentEntityObject getContainer() {
		return container;
	}

	public Space getSpace() {
		return space;
	}

	public ContentId getContentId() {
		return contentId;
	}

	public int getVersion() {
		return version;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
