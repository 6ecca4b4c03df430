/* Stand-in for Confluence: a mail that could not be sent. */
package com.atlassian.mail;

public class MailException extends Exception {

	public MailException(Throwable cause) {
		super(cause);
	}
}
