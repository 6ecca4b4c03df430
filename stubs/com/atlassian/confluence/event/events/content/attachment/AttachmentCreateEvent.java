/* Stand-in for Confluence: published when attachments are added. */
package com.atlassian.confluence.event.events.content.attachment;

import java.util.List;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.event.Event;

public class AttachmentCreateEvent extends Event {

	private final List<Attachment> attachments;

	public AttachmentCreateEvent(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}
}
