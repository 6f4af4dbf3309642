import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import app.license.Gnupg;
import app.license.TestSupport;

/**
 * Test helper: a short temporary top folder holding GnuPG/gpg (a link to
 * Debian's gpg), the program started in it, and its dialogs answered.
 */
final class Fixture {
	/** The top folder: GnuPG, MyPrivacyKey and MyPrivacyData. */
	final File top;

	/** The program under test, once started. */
	MyPrivacyKey mpk;

	/** Standard output and error before the program redirected them. */
	private PrintStream out = System.out, err = System.err;

	/**
	 * Makes the top folder with its GnuPG folder.
	 *
	 * @param withKeypair true to put the test keypair into GnuPG/Home
	 * @throws Exception when the folder cannot be made
	 */
	Fixture(boolean withKeypair) throws Exception {
		top = Files.createTempDirectory(new File("/tmp").toPath(), "mpk").toFile();
		new File(top, "GnuPG").mkdir();
		Files.createSymbolicLink(new File(top, "GnuPG/gpg").toPath(), new File("/usr/bin/gpg").toPath());
		if (withKeypair) {
			TestSupport.copyKeypair(home());
		}
	}

	/**
	 * The gpg home of the top folder.
	 *
	 * @return GnuPG/Home
	 */
	File home() {
		return new File(top, "GnuPG/Home");
	}

	/**
	 * Starts the program in the top folder, as its start command does.
	 *
	 * @return the program
	 * @throws Exception when the start fails
	 */
	MyPrivacyKey start() throws Exception {
		System.setProperty("user.dir", top.getPath());
		edt(() -> mpk = new MyPrivacyKey());
		return mpk;
	}

	/**
	 * Starts the program, then puts the test keypair in its home and gives it
	 * a license built by test code, so that the test begins behind the check.
	 *
	 * @param limit the entry limit of each book
	 * @return the program
	 * @throws Exception when the start fails
	 */
	MyPrivacyKey startLicensed(int limit) throws Exception {
		start();
		TestSupport.copyKeypair(home());
		edt(() -> {
			mpk.loadKeyring();
			mpk.primaryKeyId = Gnupg.getKeyId();
			mpk.keypairAction.setEnabled(false);
			mpk.manageKeysAction.setEnabled(true);
			mpk.licenseManager = TestSupport.license(mpk.cryptoEngine, limit);
		});
		return mpk;
	}

	/**
	 * Closes the program's window, restores the standard streams, stops the
	 * gpg-agent of the home and removes the top folder.
	 *
	 * @throws Exception when cleaning up fails
	 */
	void stop() throws Exception {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		System.setOut(out);
		System.setErr(err);
		TestSupport.kill(home());
		new ProcessBuilder("rm", "-rf", top.getPath()).start().waitFor();
	}

	/**
	 * Runs code on the Swing thread and waits for it.
	 *
	 * @param code the code
	 * @throws Exception when the code fails
	 */
	static void edt(Runnable code) throws Exception {
		SwingUtilities.invokeAndWait(code);
	}

	/**
	 * Clicks a menu item of the program on the Swing thread.
	 *
	 * @param text the menu item's text
	 * @param wait false for items that open a modal dialog
	 * @throws Exception when the item is missing
	 */
	void click(String text, boolean wait) throws Exception {
		for (int m = 0; m < mpk.mainFrame.getJMenuBar().getMenuCount(); ++m) {
			for (Component c : mpk.mainFrame.getJMenuBar().getMenu(m).getMenuComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
					press((JMenuItem) c, wait);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Clicks a toolbar button of the program by its tool tip.
	 *
	 * @param tip the button's tool tip
	 * @param wait false for buttons that open a modal dialog
	 * @throws Exception when the button is missing
	 */
	void tool(String tip, boolean wait) throws Exception {
		for (Component c : all(mpk.mainFrame)) {
			if (c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText())) {
				press((AbstractButton) c, wait);
				return;
			}
		}
		throw new AssertionError("no tool " + tip);
	}

	/**
	 * Presses a button or menu item on the Swing thread.
	 *
	 * @param button the button or menu item
	 * @param wait false for buttons that open a modal dialog
	 * @throws Exception when the press fails
	 */
	private static void press(AbstractButton button, boolean wait) throws Exception {
		if (wait) {
			edt(() -> button.doClick(0));
		} else {
			SwingUtilities.invokeLater(() -> button.doClick(0));
		}
	}

	/**
	 * Waits for a modal option dialog, types into its text field, picks an
	 * option and returns the dialog's text.
	 *
	 * @param typed text for the dialog's text or password field, or null
	 * @param option the index of the option or button to pick (0 is OK)
	 * @return the texts of the dialog's labels, joined by new lines
	 * @throws Exception when no dialog appears
	 */
	static String answer(final String typed, final int option) throws Exception {
		final JOptionPane pane = (JOptionPane) find(JOptionPane.class);
		final StringBuilder text = new StringBuilder();
		edt(() -> {
			for (Component c : all(pane)) {
				if (c instanceof JLabel) {
					text.append(((JLabel) c).getText()).append('\n');
				} else if (c instanceof JTextComponent && null != typed) {
					((JTextComponent) c).setText(typed);
				}
			}
			Object[] options = pane.getOptions();
			pane.setValue(null == options ? Integer.valueOf(option) : options[option]);
		});
		edt(() -> { });
		return text.toString();
	}

	/**
	 * Waits for a file chooser dialog and picks a file in it.
	 *
	 * @param file the file to pick
	 * @throws Exception when no chooser appears
	 */
	static void choose(final File file) throws Exception {
		final JFileChooser chooser = (JFileChooser) find(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		edt(() -> { });
	}

	/**
	 * Waits for a visible dialog holding a component of a class.
	 *
	 * @param type the class of component looked for
	 * @return the component
	 * @throws Exception when none appears within 30 seconds
	 */
	static Component find(Class type) throws Exception {
		for (int i = 0; i < 300; ++i) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					for (Component c : all(window)) {
						if (type.isInstance(c)) {
							return c;
						}
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + type.getName());
	}

	/**
	 * Finds the first component of a class within a container.
	 *
	 * @param container the container
	 * @param type the class looked for
	 * @return the component
	 */
	static Component find(Container container, Class type) {
		for (Component c : all(container)) {
			if (type.isInstance(c)) {
				return c;
			}
		}
		throw new AssertionError("no " + type.getName());
	}

	/**
	 * Finds a button of a container by its text.
	 *
	 * @param container the container
	 * @param text the button's text
	 * @return the button
	 */
	static AbstractButton button(Container container, String text) {
		for (Component c : all(container)) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Lists a container and all the components within it.
	 *
	 * @param container the container
	 * @return the container and its components, depth first
	 */
	static List<Component> all(Component container) {
		List<Component> list = new ArrayList<Component>();
		list.add(container);
		if (container instanceof Container) {
			for (Component c : ((Container) container).getComponents()) {
				list.addAll(all(c));
			}
		}
		return list;
	}
}
