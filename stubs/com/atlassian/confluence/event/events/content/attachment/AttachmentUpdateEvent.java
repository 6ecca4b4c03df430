/* Stand-in for Confluence: published when attachments are given a new version. */
package com.atlassian.confluence.event.events.content.attachment;

import java.util.List;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.event.Event;

public class AttachmentUpdateEvent extends Event {

	private final List<Attachment> attachments;

	public AttachmentUpdateEvent(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
