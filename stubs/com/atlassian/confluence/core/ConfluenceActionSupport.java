/* Stand-in for Confluence: the base of its xwork actions. */
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ConfluenceActionSupport {

	private final List<String> actionMessages = new ArrayList<String>();
	private ResourceBundle i18n;

	public void setI18n(ResourceBundle i18n) {
		this.i18n = i18n;
	}

	@SuppressWarnings("rawtypes")
	protected List getPermissionTypes() {
		return new ArrayList<String>();
	}

	public String doDefault() throws Exception {
		return "input";
	}

	public void addActionMessage(String message) {
		actionMessages.add(message);
	}

	public List<String> getActionMessages() {
		return actionMessages;
	}

	public String getText(String key) {
		// A missing key throws here; Confluence's getText returns the key itself.
		return i18n.getString(key);
	}
}
