import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start and the main window's jobs: home page, New, Options, Logs,
 * Help, About, Exit and the single instance lock.
 */
public class MainWindowTest {
	/** The program started in a folder with no keypair. */
	private Fixture fixture;

	/**
	 * Starts the program.
	 *
	 * @throws Exception when it cannot start
	 */
	@Before
	public void setUp() throws Exception {
		fixture = new Fixture(false);
		fixture.start();
	}

	/**
	 * Ends the program.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		fixture.stop();
	}

	/**
	 * The home page shows the engine's version and no keypair, and New needs no action.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void homePageAndNew() throws Exception {
		assertEquals("MyPrivacyKey - Home", fixture.mpk.mainFrame.getTitle());
		String page = fixture.mpk.editorPane.getText();
		assertTrue(page, page.contains("gpg (GnuPG) 2.") && page.contains("None found"));
		fixture.click("New", true);
		assertEquals("No action needs to be taken", fixture.mpk.statusLabel.getText());
	}

	/**
	 * Options are stored in MyPrivacyKey/.config and shown again next time.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void optionsAreStoredAndShownAgain() throws Exception {
		fixture.click("Options", false);
		ConfigDialog dialog = (ConfigDialog) Fixture.find(ConfigDialog.class);
		Fixture.edt(() -> {
			((JTextField) Fixture.find(dialog, JTextField.class)).setText("30");
			((JCheckBox) Fixture.find(dialog, JCheckBox.class)).setSelected(true);
			Fixture.button(dialog, "OK").doClick(0);
		});
		Fixture.edt(() -> { });
		String config = new String(Files.readAllBytes(new File(fixture.top, "MyPrivacyKey/.config").toPath()));
		assertTrue(config, config.contains("PassphraseCachePeriod=30") && config.contains("ShowSensitiveInfo=true"));
		fixture.click("Options", false);
		ConfigDialog again = (ConfigDialog) Fixture.find(ConfigDialog.class);
		Fixture.edt(() -> {
			assertEquals("30", ((JTextField) Fixture.find(again, JTextField.class)).getText());
			assertTrue(((JCheckBox) Fixture.find(again, JCheckBox.class)).isSelected());
			Fixture.button(again, "Cancel").doClick(0);
		});
	}

	/**
	 * Logs shows both log files, and anew when opened again.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void logsShowBothLogs() throws Exception {
		System.err.println("an error line");
		for (int round = 0; round < 2; ++round) {
			fixture.click("Logs", true);
			LogDialog logs = (LogDialog) Fixture.find(LogDialog.class);
			for (int i = 0; i < 50 && !logs.errorArea.getText().contains("an error line"); ++i) {
				Thread.sleep(100);
			}
			assertTrue(logs.infoArea.getText().contains("GPG Home: " + fixture.home()));
			assertTrue(logs.errorArea.getText().contains("an error line"));
			Fixture.edt(() -> logs.dispose());
		}
	}

	/**
	 * The toolbar's help button opens the help; Contents, Index and Glossary
	 * open it on their view; About shows AppInfo.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void helpAndAbout() throws Exception {
		fixture.tool("Context Sensitive Help", true);
		boolean shown = false;
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			shown |= window.isShowing() && window instanceof javax.swing.JFrame
				&& "MyPrivacyKey Help".equals(((javax.swing.JFrame) window).getTitle());
		}
		assertTrue(shown && !fixture.mpk.helpBroker.isDisplayed());
		String[][] views = { { "Contents", "TOC" }, { "Index ...", "Index" }, { "Glossary ...", "Glossary" } };
		for (String[] view : views) {
			fixture.click(view[0], true);
			assertTrue(fixture.mpk.helpBroker.isDisplayed());
			assertEquals(view[1], fixture.mpk.helpBroker.getCurrentView());
		}
		fixture.click("About", false);
		assertTrue(Fixture.answer(null, 0).contains("Version 0.1, Build 123"));
	}

	/**
	 * A second start is refused while one runs; File &gt; Exit and the close
	 * button end the program.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void secondStartIsRefusedAndExitEnds() throws Exception {
		Process second = probe(fixture.top);
		assertTrue(line(second).startsWith("DIALOG Another instance of the application is aleady running."));
		Fixture other = new Fixture(false);
		try {
			for (String how : new String[] { "exit", "close" }) {
				Process probe = probe(other.top);
				assertEquals("READY", line(probe));
				probe.getOutputStream().write((how + "\n").getBytes());
				probe.getOutputStream().flush();
				assertEquals(0, probe.waitFor());
			}
			String log = new String(Files.readAllBytes(new File(other.top, "MyPrivacyKey/mpk.out").toPath()));
			assertTrue(log.contains("Application terminated!"));
		} finally {
			other.stop();
		}
	}

	/**
	 * Starts the program in a child process, in a top folder.
	 *
	 * @param top the working folder
	 * @return the child process
	 * @throws Exception when it cannot start
	 */
	private static Process probe(File top) throws Exception {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "StartProbe").directory(top).start();
	}

	/**
	 * Reads the probe's report from a child process's output, past what the
	 * program printed before it redirected its output to its log.
	 *
	 * @param process the child process
	 * @return the report line
	 * @throws Exception when it cannot be read
	 */
	private static String line(Process process) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null && !line.startsWith("READY") && !line.startsWith("DIALOG")) {
			continue;
		}
		return line;
	}
}
