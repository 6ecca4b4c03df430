/* Stand-in for Confluence: sends a mail by writing it into <confluence.home>/mail/. */
package com.atlassian.confluence.mail.template;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.atlassian.mail.MailException;
import com.atlassian.mail.queue.MailQueueItem;

public class ConfluenceMailQueueItem implements MailQueueItem {

	private final String to;
	private final String subject;
	private final String body;
	private final String mimeType;

	public ConfluenceMailQueueItem(String to, String subject, String body, String mimeType) {
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.mimeType = mimeType;
	}

	@Override
	public void send() throws MailException {
		try {
			File folder = new File(System.getProperty("confluence.home"), "mail");
			folder.mkdirs();
			String mail = "To: " + to + "\nSubject: " + subject + "\nContent-Type: " + mimeType + "\n\n" + body + "\n";
			Files.write(File.createTempFile("mail", ".eml", folder).toPath(), mail.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new MailException(e);
		}
	}
}
