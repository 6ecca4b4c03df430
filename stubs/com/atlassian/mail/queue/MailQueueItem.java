/* Stand-in for Confluence: a mail waiting to be sent. */
package com.atlassian.mail.queue;

import com.atlassian.mail.MailException;

public interface MailQueueItem {

	void send() throws MailException;
}
