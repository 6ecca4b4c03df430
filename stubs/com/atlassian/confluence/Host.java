/* Stand-in for Confluence: the host's part. Registers the components the plugin looks up, loads the plugin
 * from its atlassian-plugin.xml and runs its jobs. Commands:
 *   configure [name=value ...]
 *   attach SPACE_ID PAGE_ID "PAGE TITLE" ATTACHMENT_ID VERSION FILE */
package com.atlassian.confluence;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.attachment.AttachmentCreateEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.persistence.dao.BootstrapAttachmentLocationResolver;
import com.atlassian.confluence.pages.persistence.dao.filesystem.HierarchicalContentFileSystemHelper;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.Event;
import com.atlassian.event.EventListener;
import com.atlassian.spring.container.ContainerManager;

public class Host {

	private final Element plugin;
	private final ResourceBundle i18n;
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private final VelocityEngine velocity = new VelocityEngine();

	public Host() throws Exception {
		ContainerManager.registerComponent("bandanaManager", new BandanaManager());
		ContainerManager.registerComponent("settingsManager",
				new SettingsManager(new Settings(System.getProperty("confluence.baseUrl", "http://localhost:8090"))));
		ContainerManager.registerComponent("commentManager", new CommentManager());
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(Host.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
		i18n = ResourceBundle.getBundle(((Element) plugin.getElementsByTagName("resource").item(0)).getAttribute("location"));
		NodeList modules = plugin.getElementsByTagName("listener");
		for (int i = 0; i < modules.getLength(); i++) {
			// Listeners are made through their no-argument constructor, so nothing is injected
			// into them, unlike Confluence, which builds plugin components through Spring and can
			// pass dependencies in.
			listeners.add((EventListener) Class.forName(((Element) modules.item(i)).getAttribute("class")).newInstance());
		}
		velocity.setProperty("resource.loaders", "class");
		velocity.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		velocity.init();
	}

	/** Opens the settings screen; with fields to change, submits the screen's form with them, as a browser does. */
	public String configure(String... changes) throws Exception {
		String url = ((Element) plugin.getElementsByTagName("param").item(0)).getTextContent();
		ConfluenceActionSupport screen = newAction(url);
		String page = render(screen, url);
		if (changes.length == 0) {
			return page;
		}
		Matcher form = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
		form.find();
		// The save action runs without any permission check, while Confluence lets an action run
		// only for a user holding the permissions its getPermissionTypes returns.
		ConfluenceActionSupport save = newAction(form.group(1));
		Matcher field = Pattern.compile("name=\"(\\w+)\"").matcher(page);
		while (field.find()) {
			String property = Character.toUpperCase(field.group(1).charAt(0)) + field.group(1).substring(1);
			Object value = screen.getClass().getMethod("get" + property).invoke(screen);
			for (String change : changes) {
				if (change.startsWith(field.group(1) + "=")) {
					value = change.substring(change.indexOf('=') + 1);
				}
			}
			save.getClass().getMethod("set" + property, String.class).invoke(save, value);
		}
		return render(save, form.group(1));
	}

	private ConfluenceActionSupport newAction(String url) throws Exception {
		ConfluenceActionSupport action = (ConfluenceActionSupport) Class.forName(action(url).getAttribute("class")).newInstance();
		action.setI18n(i18n);
		return action;
	}

	private Element action(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1).replace(".action", "");
		NodeList actions = plugin.getElementsByTagName("action");
		for (int i = 0;; i++) {
			if (((Element) actions.item(i)).getAttribute("name").equals(name)) {
				return (Element) actions.item(i);
			}
		}
	}

	private String render(ConfluenceActionSupport action, String url) throws Exception {
		Element module = action(url);
		String result = (String) action.getClass().getMethod(module.getAttribute("method")).invoke(action);
		NodeList results = module.getElementsByTagName("result");
		for (int i = 0;; i++) {
			if (((Element) results.item(i)).getAttribute("name").equals(result)) {
				VelocityContext context = new VelocityContext();
				// Templates see only $action here; Confluence also puts other objects, such as
				// $req, into an action's Velocity context.
				context.put("action", action);
				StringWriter page = new StringWriter();
				velocity.getTemplate(results.item(i).getTextContent().trim()).merge(context, page);
				return page.toString();
			}
		}
	}

	/** Where Confluence keeps that attachment version. */
	public File storedFile(Long spaceId, long pageId, long attachmentId, int version) {
		HierarchicalContentFileSystemHelper helper = new HierarchicalContentFileSystemHelper();
		File root = new File(new BootstrapAttachmentLocationResolver().getFileLocation(), "ver003");
		File spaceDir = spaceId == null ? new File(root, "nonspaced") : helper.getDirectory(root, spaceId);
		return new File(helper.getDirectory(spaceDir, pageId), attachmentId + File.separator + version);
	}

	/** Stores the file as that attachment version (of content in no space if spaceId is null) and publishes its
	 * event to the listeners that take it. */
	public Attachment attach(Long spaceId, long pageId, String pageTitle, long attachmentId, int version, File file)
			throws IOException {
		File stored = storedFile(spaceId, pageId, attachmentId, version);
		stored.getParentFile().mkdirs();
		Files.copy(file.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String mediaType = URLConnection.guessContentTypeFromName(file.getName());
		Attachment attachment = new Attachment(file.getName(), new ContentEntityObject(pageId, pageTitle), spaceId == null ? null : new Space(spaceId),
				ContentId.of(attachmentId), version, stored.length(), mediaType == null ? "application/octet-stream" : mediaType);
		List<Attachment> attachments = Collections.singletonList(attachment);
		Event event = version == 1 ? new AttachmentCreateEvent(attachments) : new AttachmentUpdateEvent(attachments);
		for (EventListener listener : listeners) {
			for (Class<?> handled : listener.getHandledEventClasses()) {
				if (handled.isInstance(event)) {
					listener.handleEvent(event);
					break;
				}
			}
		}
		return attachment;
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host();
		if (args.length > 0 && args[0].equals("configure")) {
			System.out.println(host.configure(java.util.Arrays.copyOfRange(args, 1, args.length)));
		} else if (args.length == 7 && args[0].equals("attach")) {
			Long space = args[1].equals("-") ? null : Long.valueOf(args[1]);
			long page = Long.parseLong(args[2]), id = Long.parseLong(args[4]);
			int version = Integer.parseInt(args[5]);
			Attachment attachment = host.attach(space, page, args[3], id, version, new File(args[6]));
			System.out.println(host.storedFile(space, page, id, version) + "\n" + attachment.getFileSize() + " bytes, "
					+ attachment.getMediaType() + "\ncomments on the page: " + attachment.getContainer().getComments());
		} else {
			System.err.println("usage: configure [name=value ...] | attach SPACE_ID PAGE_ID \"PAGE TITLE\" ATTACHMENT_ID VERSION FILE");
		}
	}
}
