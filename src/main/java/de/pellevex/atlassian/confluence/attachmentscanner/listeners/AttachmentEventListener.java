/*
 * Scans each newly created or updated attachment with an external command and handles files the
 * scanner has removed. handleEvent takes the attachments from the event and works out each file's
 * path on disk from its space, container, content id and version using FileSystemHelper. It then
 * runs CommandRunner with the stored command and parameters. A non-zero exit leads to a
 * placeholder file, a comment and an e-mail only if the file is gone afterwards. Settings are read
 * again from ScannerConfigurationManager for every attachment.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.listeners;

import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.event.events.content.attachment.AttachmentCreateEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.event.Event;
import com.atlassian.event.EventListener;

import de.pellevex.atlassian.confluence.attachmentscanner.config.ScannerConfigurationManager;
import de.pellevex.atlassian.confluence.attachmentscanner.util.CommandRunner;
import de.pellevex.atlassian.confluence.attachmentscanner.util.FileSystemHelper;
import de.pellevex.atlassian.confluence.attachmentscanner.util.InfectedNotifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentEventListener implements EventListener {
	/**
	 * When true, every scanned attachment goes through the notification path, whatever the exit
	 * code and whether or not the file still exists.
	 */
	boolean DEBUG_RUN_INFECTED_NOTIFICATION_ANYTIME = false;
	private final String DEFAULT_PLACEHOLDER_TEXT = "This infected attachment has been automatically removed by Attachment Checker for Confluence.";
	private static final Logger log = LoggerFactory.getLogger(AttachmentEventListener.class);
	/**
	 * The event framework passes only these two types to handleEvent, and getAttachmentsFromEvent
	 * unpacks exactly these.
	 */
	private Class[] handledClasses = { AttachmentCreateEvent.class,
			AttachmentUpdateEvent.class, };

	@Override
	public Class[] getHandledEventClasses() {
		return handledClasses;
	}

	/**
	 * Returns null for any other event type, and handleEvent logs that and stops.
	 */
	private List<Attachment> getAttachmentsFromEvent(Event event) {
		List<Attachment> attachments;
		log.debug("Handling event: " + event.toString());
		if (event instanceof AttachmentCreateEvent) {
			AttachmentCreateEvent attachmentCreateEvent = (AttachmentCreateEvent) event;
			attachments = attachmentCreateEvent.getAttachments();
		} else if (event instanceof AttachmentUpdateEvent) {
			AttachmentUpdateEvent attachmentUpdateEvent = (AttachmentUpdateEvent) event;
			attachments = attachmentUpdateEvent.getAttachments();
		} else {
			log.error("Invalid Event handled: " + event.toString());
			return null;
		}
		return attachments;
	}

	public void handleEvent(Event event) {
		List<Attachment> attachments = getAttachmentsFromEvent(event);
		if (attachments == null) {
			log.error("Cannot retrieve Attachments from event.");
			return;
		}
		for (Attachment attachment : attachments) {
			log.debug("Attachment FileName:" + attachment.getFileName());
			log.debug("Attachment Container:"
					+ attachment.getContainer().toString());
			ContentId contentid = attachment.getContentId();

			// An attachment with no space gets a null id, which selects the "nonspaced" directory.
			Long spaceId = attachment.getSpace() == null ? null : attachment.getSpace().getId();

			File spaceDir = FileSystemHelper
					.getDirectoryForSpace(Optional.ofNullable(spaceId));
			// This return ends the whole event, so the remaining attachments in the list are not
			// scanned.
			if (spaceDir == null) {
				log.error("Unsupported Filesystem. Cannot use Attachment Scanner for Confluence.");
				return;
			}
			File containerDir = FileSystemHelper.getDirectory(spaceDir,
					attachment.getContainer().getId());

			// The path is the container directory, then the content id, then the version: content
			// id 42 at version 3 gives <containerDir>/42/3.
			String attachedFilePath = containerDir.getAbsolutePath()
					+ File.separator + contentid.asLong() + File.separator
					+ attachment.getVersion();
			log.debug("Determined filepath: " + attachedFilePath);

			// A fresh manager for each attachment means a settings change applies from the next
			// attachment onward.
			ScannerConfigurationManager manager = new ScannerConfigurationManager();
			CommandRunner runner = new CommandRunner(manager.getCmd(),
					manager.getParameters(), attachedFilePath);

			runner.runCmd();
			// A command that cannot be started also ends up here, with -1, but its file is still
			// present, so the existence check below stops further handling.
			if (runner.returncode != 0 || DEBUG_RUN_INFECTED_NOTIFICATION_ANYTIME) {
				if(DEBUG_RUN_INFECTED_NOTIFICATION_ANYTIME) {
					log.warn("Attachment Scanner is is in DEV mode, this runs the Infected notifier in all cases and also assumes file has been deleted.");
				}
				log.warn("Attachment Scanner completed with exitcode "+runner.returncode+" Scan-Result:\n"+runner.processOutput);
			}else {
				// File OK
				continue;
			}

			// A blank or absent replacement message falls back to the built-in placeholder text.
			String replacementMessage =StringUtils.isBlank(manager.getReplacementMessage()) ? DEFAULT_PLACEHOLDER_TEXT : manager.getReplacementMessage();
			// Replacement runs only when the file is gone after the scan, so a non-zero exit that
			// leaves the file in place is only logged.
			if (!Files.exists(Paths.get(attachedFilePath)) || DEBUG_RUN_INFECTED_NOTIFICATION_ANYTIME) {
				// The placeholder is written before the comment and e-mail, so the attachment path
				// holds readable text by the time anyone is notified.
				fixAttachmentWithPlaceholder(attachedFilePath,attachment,replacementMessage);
				log.debug("Detected that file does not exist and notifying according to configuration.");
				InfectedNotifier notifier = new InfectedNotifier(attachment);
				notifier.LeaveComment();
				notifier.sendEmail(runner.processOutput,runner.returncode);
 			}
		}

	}

	/**
	 * Writes the message as the new file content and updates the attachment's size and media type
	 * to match. A write failure is only logged, and the metadata is still changed.
	 */
	private void fixAttachmentWithPlaceholder(String attachedFilePath, Attachment attachment,String replacementMessage) {
		Path filePath = Paths.get(attachedFilePath);

		try {
			// Deleting first is needed because CREATE_NEW fails if a file already exists, which
			// can happen in debug mode when the original was never removed.
			Files.deleteIfExists(filePath);
			Files.write(filePath, replacementMessage.getBytes(), StandardOpenOption.CREATE_NEW);
		} catch (IOException e) {
			log.error("Error setting content of placeholder file:\n", e);
		}

		// Uses the same default-charset encoding as the written bytes, so the recorded size equals
		// the file's length.
		attachment.setFileSize(replacementMessage.getBytes().length);
		attachment.setMediaType("text/plain");
	}

}
