import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import app.license.TestSupport;

/**
 * Get License, Set License, Help &gt; License and the license check at start.
 */
public class LicenseTest {
	/** The program under test. */
	private Fixture fixture;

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
	 * With a keypair and no license the program stops at start.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void startStopsWithoutLicense() throws Exception {
		fixture = new Fixture(true);
		System.setProperty("user.dir", fixture.top.getPath());
		SwingUtilities.invokeLater(() -> fixture.mpk = new MyPrivacyKey());
		assertTrue(Fixture.answer(null, 0).contains("License cannot be loaded - check logs.  Stop!"));
		Fixture.edt(() -> { });
		assertNull(fixture.mpk.mainFrame);
	}

	/**
	 * The request form is checked field by field and good input reaches the
	 * request view, where encryption to the maker's missing key fails.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void getLicenseForm() throws Exception {
		fixture = new Fixture(false);
		MyPrivacyKey mpk = fixture.start();
		fixture.click("Get License", true);
		fixture.tool("Accept to proceed", false);
		assertTrue(Fixture.answer(null, 0).contains("Family name is required!"));
		Fixture.edt(() -> {
			mpk.familyNameField.setText("Roe");
			mpk.middleNameField.setText("");
			mpk.givenNameField.setText("Jane");
			mpk.emailField.setText("abc");
		});
		fixture.tool("Accept to proceed", false);
		assertTrue(Fixture.answer(null, 0).contains("E-mail address does not look correct!"));
		Fixture.edt(() -> mpk.emailField.setText("jane@example.org"));
		fixture.tool("Accept to proceed", false);
		assertTrue(Fixture.answer(null, 0).contains("You must confirm your payment to proceed!"));
		Fixture.edt(() -> {
			mpk.paymentCheckBox.setSelected(true);
			mpk.cardNumberField.setText("4111");
			mpk.cardCscField.setText("123");
			mpk.nameField.setText("Jane Roe");
			mpk.billingAddressField.setText("1 Main St");
		});
		fixture.tool("Accept to proceed", true);
		assertEquals(ViewState.GET_LICENSE_REQUEST, mpk.state);
		assertEquals("Failed to encrypt data.\nSee logs for details.", mpk.textArea.getText());
	}

	/**
	 * A license signed by another key is shown as bad, with the reason in the
	 * error log; Accept needs a license loaded first; Help &gt; License shows
	 * the license's data.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void setLicenseRefusesOtherSigners() throws Exception {
		fixture = new Fixture(false);
		MyPrivacyKey mpk = fixture.startLicensed(2);
		File fake = new File(fixture.top, "MyPrivacyData/license");
		mpk.cryptoEngine.clearSignAsync(new ByteArrayInputStream("<license/>".getBytes()),
			new FileOutputStream(fake), "secret".toCharArray());
		assertTrue(mpk.cryptoEngine.waitForAsync());
		fixture.click("Set License", true);
		fixture.tool("Accept to proceed", true);
		assertEquals("You need to load your new license first", mpk.statusLabel.getText());
		fixture.tool("Open...", false);
		Fixture.choose(fake);
		assertTrue(mpk.editorPane.getText().contains("Bad License"));
		String errors = new String(Files.readAllBytes(mpk.errorLogFile.toPath()));
		assertTrue(errors.contains("MPK license key not seen on the key ring!"));
		fixture.click("License", false);
		String shown = Fixture.answer(null, 0);
		assertTrue(shown, shown.contains("License Data") && shown.contains("Test Owner"));
	}
}
