/*
 * Publishes attachments through the Host harness to the plugin's listener and checks what follows,
 * using the test resource scanner.sh as the scanner and file contents of either "INFECTED" or
 * "clean". An infected file must be overwritten by the replacement text, with its size and media
 * type updated. A page comment and a mail must appear only when configured. Later versions and
 * content outside a space must be handled too. A clean file, or one the scanner leaves in place,
 * must stay untouched. One test drives CommandRunner directly and checks its exit codes for a
 * noisy, a missing and a hanging command.
 */
package de.pellevex.atlassian.confluence.attachmentscanner.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.atlassian.confluence.Host;
import com.atlassian.confluence.pages.Attachment;

import de.pellevex.atlassian.confluence.attachmentscanner.util.CommandRunner;

public class AttachmentEventListenerTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();
	private Host host;
	private String scanner;

	@Before
	public void start() throws Exception {
		// The base URL set here is what the mail's page link must start with.
		System.setProperty("confluence.home", home.getRoot().getPath());
		System.setProperty("confluence.baseUrl", "http://wiki.example.com");
		host = new Host();
		// The scanner's absolute path becomes the parameters setting, so with cmd=sh the command
		// is sh with the script as its argument.
		scanner = "parameters=" + new File(getClass().getResource("/scanner.sh").toURI());
	}

	private Attachment attach(int version, String content) throws Exception {
		// The angle brackets make the name need HTML escaping in the page comment. The .pdf ending
		// gives a guessed media type other than text/plain, so a later text/plain shows the type
		// was reset.
		File file = new File(home.newFolder(), "a<b>.pdf");
		Files.write(file.toPath(), content.getBytes());
		// Space 7, page 42, attachment 1001. Version 1 is published as a create event, and any
		// other version as an update event.
		return host.attach(7L, 42, "Team page", 1001, version, file);
	}

	private String stored(int version) throws Exception {
		// Reads the bytes at the same path Host uses to store that version, decoded with the
		// default charset.
		return new String(Files.readAllBytes(host.storedFile(7L, 42, 1001, version).toPath()));
	}

	private String[] mails() throws Exception {
		// listFiles gives null when no mail was ever sent, because only sending creates the mail
		// folder; that case counts as zero mails.
		File[] files = new File(home.getRoot(), "mail").listFiles();
		String[] mails = new String[files == null ? 0 : files.length];
		for (int i = 0; i < mails.length; i++) {
			mails[i] = new String(Files.readAllBytes(files[i].toPath()));
		}
		return mails;
	}

	@Test
	public void infectedAttachmentIsReplacedCommentedOnAndMailed() throws Exception {
		host.configure("cmd=sh", scanner, "email=admin@example.com", "commentMessage=Removed $filename",
				"replacementMessage=Removed by the scanner");
		Attachment attachment = attach(1, "INFECTED");
		assertEquals("Removed by the scanner", stored(1));
		// 22 is the byte length of "Removed by the scanner": 7 + 1 + 2 + 1 + 3 + 1 + 7.
		assertEquals(22, attachment.getFileSize());
		assertEquals("text/plain", attachment.getMediaType());
		// $filename is filled with the escaped name. The list's toString wraps its one comment in
		// brackets.
		assertEquals("[Removed a&lt;b&gt;.pdf]", attachment.getContainer().getComments().toString());
		String[] mails = mails();
		assertEquals(1, mails.length);
		// The link joins the base URL with the page's URL path /pages/viewpage.action?pageId=42.
		assertTrue(mails[0], mails[0].startsWith("To: admin@example.com\n")
				&& mails[0].contains("Page URL: http://wiki.example.com/pages/viewpage.action?pageId=42<br>"));
	}

	@Test
	public void infectedNewVersionIsReplaced() throws Exception {
		host.configure("cmd=sh", scanner, "replacementMessage=Removed by the scanner");
		attach(1, "clean");
		attach(2, "INFECTED");
		// Only the version named in the event is rewritten; version 1 keeps its clean content.
		assertEquals("clean", stored(1));
		assertEquals("Removed by the scanner", stored(2));
	}

	@Test
	public void infectedAttachmentInNoSpaceIsReplaced() throws Exception {
		host.configure("cmd=sh", scanner, "replacementMessage=Removed by the scanner");
		File file = home.newFile();
		Files.write(file.toPath(), "INFECTED".getBytes());
		// A null space id stores the file under the nonspaced folder, and no Space is attached to
		// the event.
		host.attach(null, 42, "Profile", 1001, 1, file);
		assertEquals("Removed by the scanner", new String(Files.readAllBytes(host.storedFile(null, 42, 1001, 1).toPath())));
	}

	/**
	 * The timeout fails the test if a run hangs instead of being cut off.
	 */
	@Test(timeout = 20000)
	public void noisyScannerPassesAndOneThatCannotStartOrHangsFails() throws Exception {
		File file = home.newFile();
		// The script writes 99999 spaces to standard error, more than a pipe buffer usually holds.
		// The run must still end with exit code 0 within the timeout.
		Files.write(file.toPath(), "head -c 99999 /dev/zero | tr '\\0' ' ' >&2".getBytes());
		CommandRunner noisy = new CommandRunner("sh", "", file.getPath());
		noisy.runCmd();
		assertEquals(0, noisy.returncode);
		// MAX_WAIT_SECONDS is private, so it is reached by reflection and set to 1 for each runner
		// below so that the hanging case fails quickly.
		Field wait = CommandRunner.class.getDeclaredField("MAX_WAIT_SECONDS");
		wait.setAccessible(true);
		// no-such-scanner cannot be started, and tail -f never ends by itself; both must give a
		// non-zero return code.
		for (String cmd : new String[] { "no-such-scanner", "tail" }) {
			CommandRunner runner = new CommandRunner(cmd, "-f", file.getPath());
			wait.setInt(runner, 1);
			runner.runCmd();
			assertTrue(cmd, runner.returncode != 0);
		}
	}

	@Test
	public void withoutMessagesOrMailTheBuiltInTextStandsAndNoNoticeIsGiven() throws Exception {
		// Only the command and script are set, with no email, comment message or replacement
		// message.
		host.configure("cmd=sh", scanner);
		Attachment attachment = attach(1, "INFECTED");
		// Without a replacement message, the built-in text is written instead.
		assertTrue(stored(1).startsWith("This infected attachment has been automatically removed"));
		assertTrue(attachment.getContainer().getComments().isEmpty());
		assertEquals(0, mails().length);
	}

	@Test
	public void fileThatTheScannerLeavesIsUntouchedWithoutNotice() throws Exception {
		// a clean file, and a scanner that exits non-zero but leaves the file
		for (String cmd : new String[] { "cmd=sh", "cmd=false" }) {
			// Both rounds share one home folder. Version 1 lands on the same stored path and is
			// overwritten, while each attach builds a new page, so its comment list starts empty.
			host.configure(cmd, scanner, "email=admin@example.com", "commentMessage=Removed $filename");
			Attachment attachment = attach(1, "clean");
			assertEquals("clean", stored(1));
			// 5 is the byte length of "clean", which shows the size was left as stored.
			assertEquals(5, attachment.getFileSize());
			assertTrue(attachment.getContainer().getComments().isEmpty());
			assertEquals(0, mails().length);
		}
	}
}
