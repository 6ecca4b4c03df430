/*
 * Admin-only web action that shows and saves the attachment scanner settings. doDefault copies the
 * five stored values from a ScannerConfigurationManager into the action's fields so the form
 * starts filled. On submit the framework fills those fields through the setters, and execute
 * writes each one back through the same manager and adds a confirmation message. The manager is
 * created with each action instance and reads and writes the global settings store directly, so no
 * state is kept between requests.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.config;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import java.util.List;

public class ConfigureScannerSettings extends ConfluenceActionSupport {

	/**
	 * Construction looks up the Bandana manager from the container, so this field is ready as soon
	 * as the action exists.
	 */
	private ScannerConfigurationManager scannerConfigurationManager = new ScannerConfigurationManager();
	private String cmd;
	private String parameters;
	private String email;
	private String commentMessage;
	private String replacementMessage;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCommentMessage() {
		return commentMessage;
	}

	public void setCommentMessage(String commentMessage) {
		this.commentMessage = commentMessage;
	}

	public String getReplacementMessage() {
		return replacementMessage;
	}

	public void setReplacementMessage(String replacementMessage) {
		this.replacementMessage = replacementMessage;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> getPermissionTypes() {
		// Extends the superclass's permission list rather than replacing it, so a user needs
		// ADMINISTRATECONFLUENCE on top of whatever the base action already requires.
		List<String> requiredPermissions = super.getPermissionTypes();
		requiredPermissions.add("ADMINISTRATECONFLUENCE");
		return requiredPermissions;
	}

	@Override
	public String doDefault() throws Exception {
		this.setCmd(scannerConfigurationManager.getCmd());
		this.setParameters(scannerConfigurationManager.getParameters());
		this.setEmail(scannerConfigurationManager.getEmail());
		this.setCommentMessage(scannerConfigurationManager
				.getCommentMessage());
		this.setReplacementMessage(scannerConfigurationManager
				.getReplacementMessage());
		return super.doDefault();
	}

	public String execute() {
		// Each setter trims its value and deletes the stored key when the value is blank, so a
		// field left empty is removed and shows as empty the next time doDefault runs.
		scannerConfigurationManager.setCmd(this.getCmd());
		scannerConfigurationManager.setParameters(this.getParameters());
		scannerConfigurationManager.setEmail(this.getEmail());
		scannerConfigurationManager.setCommentMessage(this.getCommentMessage());
		scannerConfigurationManager.setReplacementMessage(this
				.getReplacementMessage());
		this.addActionMessage(getText("attachmentscanner-configurationpage.savedmessage"));
		// Returns the standard "success" result name to the action framework, with the
		// saved-message text queued as an action message.
		return "success";
	}
}
