/*
 * Reports one removed attachment in two optional ways, each controlled by a stored scanner
 * setting. LeaveComment posts the configured comment text on the attachment's container, and
 * sendEmail sends an HTML mail with the scan output to the configured address. Each method returns
 * early when its setting is empty, so neither depends on the other being called. The base URL is
 * read once in the constructor from the global settings and is used for the page link in the mail.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.util;

import com.atlassian.confluence.mail.template.ConfluenceMailQueueItem;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.mail.MailException;
import com.atlassian.mail.queue.MailQueueItem;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.spring.container.ContainerManager;

import de.pellevex.atlassian.confluence.attachmentscanner.config.ScannerConfigurationManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfectedNotifier {

	private ScannerConfigurationManager manager = new ScannerConfigurationManager();
	private Attachment attachment;
	private String baseUrl;
	
	public InfectedNotifier(Attachment attachment) {
		this.attachment = attachment;
		SettingsManager settingsManager = (SettingsManager) ContainerManager.getComponent("settingsManager");
		// The base URL is later joined directly with the container's URL path to form the page
		// link.
		baseUrl = settingsManager.getGlobalSettings().getBaseUrl();
	}
	
	private static final Logger log = LoggerFactory
			.getLogger(InfectedNotifier.class);
	
	public void LeaveComment() {
	// Empty means the setting was never saved or was cleared, because the manager returns "" for
	// absent keys and removes blank ones.
	if (manager.getCommentMessage().isEmpty()) {
		log.debug("Comment Message is empty. Not commenting on page.");
		return;
	}
		String commentMessage = manager.getCommentMessage();
		// Newlines become <br> so line breaks from the settings form survive in the comment
		// markup, and every "$filename" is then replaced.
		commentMessage = commentMessage.replace("\n", "<br>");
		// the file name is user-supplied and goes into markup, so it is escaped
		commentMessage = commentMessage.replace("$filename", StringEscapeUtils.escapeHtml(attachment.getDisplayTitle()));
		CommentManager commentManager =  ComponentLocator.getComponent(CommentManager.class);
		// The comment is attached to the container that holds the attachment, using the processed
		// message as its body.
		Comment addedComment = commentManager.addCommentToObject(attachment.getContainer(), null, commentMessage);
		log.debug("Added comment: " + addedComment);
	}


	@SuppressWarnings("deprecation")
	public void sendEmail(String processResult, int exitcode) {
		if (manager.getEmail().isEmpty()) {
			log.debug("E-Mail is empty. Not sending out information about removed file.");
			return;
		}
		
		String containingPageTitle = attachment.getContainer().getDisplayTitle();
		String mailSubject = "Infected file "+ attachment.getDisplayTitle()+ " removed on "+ containingPageTitle;
		String mailBody = "";
		mailBody += "Infected file: " + StringEscapeUtils.escapeHtml(attachment.getDisplayTitle()) + "<br>";
		mailBody += "Containing page: " + StringEscapeUtils.escapeHtml(attachment.getContainer().getDisplayTitle()) + "<br>";
		mailBody += "Page URL: " + StringEscapeUtils.escapeHtml(baseUrl + attachment.getContainer().getUrlPath()) + "<br><br>"  ;
		
		mailBody += "Scanner Exit Code: " + exitcode + "<br>";
		mailBody += "Scanner result:<br>";
		// Escaping keeps line breaks as plain newlines, which do not show as breaks when the HTML
		// is rendered.
		mailBody += StringEscapeUtils.escapeHtml(processResult) + "<br><br>";
		mailBody += "The file has been already deleted by the scanner from the page.<br>";
		mailBody += "You may want to restore it from quarantine for further investigation if necessary.<br><br>";
		mailBody += "This message has been sent to you by Attachment Scanner for Confluence.";
		
		MailQueueItem mailQueueItem = new ConfluenceMailQueueItem(
				manager.getEmail(), mailSubject,
				mailBody, "text/html");
		try {
			// A send failure is logged here and does not reach the listener, so the loop over
			// attachments carries on.
			mailQueueItem.send();
		} catch (MailException e) {
			log.error("Error sending out mail!");
			e.printStackTrace();
		}
	}

}
