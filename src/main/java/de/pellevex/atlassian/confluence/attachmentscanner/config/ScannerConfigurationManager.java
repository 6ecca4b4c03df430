/*
 * Keeps five scanner settings as strings in Confluence's global Bandana context, each under its
 * own fixed key. Every getter goes through getBandanaString, which turns an absent key into an
 * empty string. Every setter goes through setOrRemoveBandanaKeyValue, which trims the value and
 * deletes the key when nothing is left. Callers therefore see "" both for a value that was never
 * set and for one that was cleared. The BandanaManager is fetched from the container in the
 * constructor, so any class can create an instance with new and share the same stored values.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.config;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.spring.container.ContainerManager;

import org.apache.commons.lang.StringUtils;

public class ScannerConfigurationManager {

	/**
	 * These strings are the stored keys, so renaming one makes the value saved under the old name
	 * unreachable.
	 */
	public static final String BANDANA_KEY_ATTACHMENT_SCANNER_CMD = "attachmentScannerCmd";
	public static final String BANDANA_KEY_ATTACHMENT_SCANNER_PARAMETERS = "attachmentScannerParameters";
	public static final String BANDANA_KEY_ATTACHMENT_SCANNER_EMAIL = "attachmentScannerEmail";
	public static final String BANDANA_KEY_ATTACHMENT_SCANNER_COMMENTMESSAGE = "attachmentScannerCommentMessage";
	public static final String BANDANA_KEY_ATTACHMENT_SCANNER_REPLACEMENTMESSAGE = "attachmentScannerReplacementMessage";

	@ConfluenceImport
	private final BandanaManager bandanaManager;

	public ScannerConfigurationManager() {
		ContainerManager.getInstance();
		// Looked up by the bean name "bandanaManager", and the cast assumes that bean implements
		// BandanaManager.
		bandanaManager = (BandanaManager) ContainerManager
				.getComponent("bandanaManager");
	}

	public String getCmd() {
		return getBandanaString(ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_CMD);
	}

	public void setCmd(String cmd) {
		this.setOrRemoveBandanaKeyValue(
				ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_CMD,
				cmd);
	}

	public String getParameters() {
		return this
				.getBandanaString(ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_PARAMETERS);
	}

	public void setParameters(String parameters) {
		this.setOrRemoveBandanaKeyValue(
				ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_PARAMETERS,
				parameters);
	}

	public String getEmail() {
		return getBandanaString(ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_EMAIL);
	}

	public void setEmail(String email) {
		this.setOrRemoveBandanaKeyValue(
				ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_EMAIL,
				email);
	}

	public String getCommentMessage() {
		return getBandanaString(ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_COMMENTMESSAGE);
	}

	public void setCommentMessage(String commentMessage) {
		this.setOrRemoveBandanaKeyValue(
				ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_COMMENTMESSAGE,
				commentMessage);
	}

	public String getReplacementMessage() {
		return getBandanaString(ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_REPLACEMENTMESSAGE);
	}

	public void setReplacementMessage(String replacementMessage) {
		this.setOrRemoveBandanaKeyValue(
				ScannerConfigurationManager.BANDANA_KEY_ATTACHMENT_SCANNER_REPLACEMENTMESSAGE,
				replacementMessage);
	}

	private void setOrRemoveBandanaKeyValue(String bandanaKey,
			String bandanaValue) {
		// Trimming happens before the blank test, so " clamscan " is stored as "clamscan" and a
		// value of only spaces removes the key instead of being saved.
		bandanaValue = bandanaValue.trim();
		if (StringUtils.isBlank(bandanaValue)) {
			bandanaManager
					.removeValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
							bandanaKey);
		} else {
			bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT,
					bandanaKey, bandanaValue);
		}
	}

	private String getBandanaString(String bandanaKey) {
		// The cast relies on these keys holding only strings, which is true for every value
		// written by setOrRemoveBandanaKeyValue.
		String value = (String) bandanaManager.getValue(
				ConfluenceBandanaContext.GLOBAL_CONTEXT, bandanaKey);
		// Mapping null to "" lets callers such as InfectedNotifier test with isEmpty without a
		// null check.
		return value == null ? "" : value;
	}

}
