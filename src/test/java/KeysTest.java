/*
 * Drives the Generate Keypair and Manage Keys screens through Fixture, which starts the program in
 * its own temporary folder and runs each step on the Swing thread. Each test makes its own Fixture
 * and starts the program itself, and tearDown stops it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.After;
import org.junit.Test;

import app.license.Entry;
import app.license.Gnupg;
import app.license.TestSupport;

/**
 * Privacy &gt; Generate Keypair and Privacy &gt; Manage Keys.
 */
public class KeysTest {
	/** The program under test. */
	private Fixture fixture;

	/**
	 * Ends the program.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		// Disposes the windows, restores the standard streams, stops the gpg-agent and removes the
		// folder; it needs the fixture that the test assigned.
		fixture.stop();
	}

	/**
	 * The form is checked, makes the keypair, and Manage Keys then lists it,
	 * shows its details, exports it and saves and opens its text area.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void generateThenManageKeypair() throws Exception {
		fixture = new Fixture(false);
		MyPrivacyKey mpk = fixture.start();
		// Kept as a Runnable so it can be run twice on the Swing thread, because Start over clears
		// the fields.
		Runnable fill = () -> {
			mpk.nameField.setText("Jane Roe");
			mpk.emailField.setText("jane@example.org");
			mpk.commentField.setText("private");
			mpk.passphraseField.setText("first");
		};
		fixture.click("Generate Keypair", true);
		// Not waited for, because Accept opens a modal dialog; answer then waits for that dialog
		// and picks option 0.
		fixture.tool("Accept to proceed", false);
		assertTrue(Fixture.answer(null, 0).contains("Name is required and cannot be empty!"));
		Fixture.edt(fill);
		fixture.tool("Accept to proceed", false);
		// The passphrase is confirmed as "second" against "first", so the next dialog reports a
		// mismatch.
		Fixture.answer("second", 0);
		assertTrue(Fixture.answer(null, 0).contains("Passphrases mismatch!"));
		fixture.tool("Start over", true);
		assertEquals("", mpk.nameField.getText() + mpk.emailField.getText() + mpk.commentField.getText());
		Fixture.edt(fill);
		fixture.tool("Accept to proceed", false);
		Fixture.answer("first", 0);
		assertEquals(ViewState.GEN_KEYPAIR_PROG, mpk.state);
		// Polls up to 600 times at 100 ms, so for up to 60 seconds, then runs an empty task to
		// flush pending Swing updates into the label.
		for (int i = 0; i < 600 && mpk.keypairGenerating; ++i) {
			Thread.sleep(100);
		}
		Fixture.edt(() -> { });
		String keyId = Gnupg.getKeyId();
		assertTrue(mpk.progressLabel.getText().contains("Key ID: " + keyId));
		// The label holds HTML, so the angle brackets appear as entities here but not in the gpg
		// listing below.
		assertTrue(mpk.progressLabel.getText().contains("Jane Roe (private) &lt;jane@example.org&gt;"));
		assertFalse(mpk.keypairAction.isEnabled());
		Process list = new ProcessBuilder("gpg", "--homedir", fixture.home().getPath(), "--list-secret-keys").start();
		ByteArrayOutputStream listing = new ByteArrayOutputStream();
		list.getInputStream().transferTo(listing);
		assertTrue(listing.toString().contains("Jane Roe (private) <jane@example.org>"));

		fixture.click("Manage Keys", true);
		assertEquals(1, mpk.keyList.getModel().getSize());
		Fixture.edt(() -> mpk.keyList.setSelectedIndex(0));
		String details = mpk.textArea.getText();
		assertTrue(details, details.startsWith("Key ID: " + keyId + "\nUser ID: Jane Roe (private) <jane@example.org>\nCreation Date: "));
		// The fingerprint must end with 24 hex digits followed by the key ID at the very end of
		// the text.
		assertTrue(details, details.matches("(?s).*Finger Print: [0-9A-F]{24}" + keyId));
		fixture.tool("Start over", true);
		fixture.tool("Export Key", true);
		String exported = mpk.textArea.getText();
		assertTrue(exported.contains("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
		File saved = new File(fixture.top, "MyPrivacyData/key.asc");
		// Save As opens a file chooser, so it is not waited for and choose picks the file.
		fixture.tool("Save As...", false);
		Fixture.choose(saved);
		fixture.tool("Start over", true);
		fixture.tool("Open...", false);
		Fixture.choose(saved);
		assertEquals(exported, mpk.textArea.getText());
	}

	/**
	 * Behind the license check, a pasted key is imported and deleted, and the
	 * own key cannot be deleted.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void importAndDeleteKeys() throws Exception {
		// A second Fixture only makes another holder's key; its bytes and label are kept before
		// its folder is removed.
		Fixture otherHome = new Fixture(false);
		byte[] key = TestSupport.otherHolder(otherHome.home());
		String otherId = new Gnupg("/usr/bin/gpg", otherHome.home().getPath()).listKeys().get(0).label;
		otherHome.stop();

		fixture = new Fixture(false);
		// startLicensed puts the test keypair into the home, so the list holds one key before the
		// import and two after.
		MyPrivacyKey mpk = fixture.startLicensed(2);
		fixture.click("Manage Keys", true);
		Fixture.edt(() -> mpk.textArea.setText(new String(key)));
		fixture.tool("Import Key", true);
		assertEquals("Key is successfully imported.", mpk.textArea.getText());
		assertEquals(2, mpk.keyList.getModel().getSize());
		for (int i = 0; i < 2; ++i) {
			Entry entry = (Entry) mpk.keyList.getModel().getElementAt(i);
			Fixture.edt(() -> mpk.keyList.setSelectedValue(entry, false));
			fixture.tool("Delete Key", true);
			// Only the imported key can be deleted; deleting the own key leaves it in the list.
			if (entry.label.equals(otherId)) {
				assertEquals("Deleted key: " + otherId, mpk.textArea.getText());
			} else {
				assertEquals("Deleting your own primary key is prohibited.", mpk.textArea.getText());
			}
		}
		assertEquals(1, mpk.keyList.getModel().getSize());
		assertEquals(mpk.primaryKeyId, ((Entry) mpk.keyList.getModel().getElementAt(0)).label);
	}
}
