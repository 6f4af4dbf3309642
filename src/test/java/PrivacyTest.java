import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.license.Entry;
import app.license.Gnupg;
import app.license.TestSupport;

/**
 * Privacy &gt; Encrypt, Decrypt, Sign, Verify and Set/Clear Passphrase, with
 * the test keypair and a second public key in the home.
 */
public class PrivacyTest {
	/** The program, behind the license check. */
	private Fixture fixture;

	/** The program under test. */
	private MyPrivacyKey mpk;

	/** The holder of the second key, with the first key's public key. */
	private Fixture holder;

	/** Engine of the second key's holder. */
	private Gnupg holderEngine;

	/**
	 * Starts the program and exchanges public keys with the holder.
	 *
	 * @throws Exception when the start fails
	 */
	@Before
	public void setUp() throws Exception {
		fixture = new Fixture(false);
		mpk = fixture.startLicensed(2);
		holder = new Fixture(false);
		mpk.cryptoEngine.importKey(new ByteArrayInputStream(TestSupport.otherHolder(holder.home())));
		holderEngine = new Gnupg("/usr/bin/gpg", holder.home().getPath());
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		mpk.cryptoEngine.exportKey(mpk.primaryKeyId, key);
		holderEngine.importKey(new ByteArrayInputStream(key.toByteArray()));
	}

	/**
	 * Ends the program.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		fixture.stop();
		holder.stop();
	}

	/**
	 * Runs the current view's Accept with a text, answering the passphrase
	 * dialog when a passphrase is given.
	 *
	 * @param text the data area's text
	 * @param passphrase the passphrase to type, or null when none is asked
	 * @return the data area's text afterwards
	 * @throws Exception when the program fails
	 */
	private String accept(String text, String passphrase) throws Exception {
		Fixture.edt(() -> mpk.textArea.setText(text));
		fixture.tool("Accept to proceed", null == passphrase);
		if (null != passphrase) {
			Fixture.answer(passphrase, 0);
		}
		return mpk.textArea.getText();
	}

	/**
	 * Text encrypted and signed to the second key is armoured, and its holder
	 * decrypts it with the signature checked; an empty data area is refused.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void encryptToSecondKeyAndSign() throws Exception {
		fixture.click("Encrypt", true);
		assertEquals("Type, paste or load data here before encrypting!", accept("", null));
		Fixture.edt(() -> {
			for (int i = 0; i < mpk.keyCombo.getItemCount(); ++i) {
				if (((Entry) mpk.keyCombo.getItemAt(i)).extra.startsWith("Other Holder")) {
					mpk.keyCombo.setSelectedIndex(i);
				}
			}
			mpk.signAsWellCheckBox.setSelected(true);
		});
		String sealed = accept("for the holder", "secret");
		assertTrue(sealed, sealed.startsWith("-----BEGIN PGP MESSAGE-----"));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		assertTrue(holderEngine.decryptAsync("secret".toCharArray(), new ByteArrayInputStream(sealed.getBytes()), plain));
		assertTrue(holderEngine.waitForAsync());
		assertEquals("for the holder", plain.toString());
	}

	/**
	 * Text encrypted to the own key decrypts back with the right passphrase,
	 * fails with a wrong one, and a binary file decrypts into the output file.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void encryptThenDecrypt() throws Exception {
		fixture.click("Encrypt", true);
		String sealed = accept("my secret text", null);
		fixture.click("Decrypt", true);
		assertEquals("my secret text", accept(sealed, "secret"));
		fixture.click("Set/Clear Passphrase", true);
		assertEquals("Failed to decrypt data.\nSee logs for details.", accept(sealed, "wrong"));
		assertEquals("No such data file!", accept("Binary Data File = /no/such/file", null));

		File binary = new File(fixture.top, "MyPrivacyData/data.gpg");
		File output = new File(fixture.top, "MyPrivacyData/data.bin");
		byte[] data = { 0, 1, 2, 3, (byte) 255 };
		mpk.cryptoEngine.encryptToSelf(new ByteArrayInputStream(data), new FileOutputStream(binary));
		fixture.tool("Start over", true);
		fixture.tool("Open...", false);
		Fixture.choose(binary);
		assertEquals("Binary Data File = " + binary.getPath(), mpk.textArea.getText());
		Fixture.edt(() -> mpk.outputField.setText(output.getPath()));
		assertEquals("Binary output sent to: " + output.getPath(), accept(mpk.textArea.getText(), "secret"));
		assertTrue(java.util.Arrays.equals(data, Files.readAllBytes(output.toPath())));
	}

	/**
	 * Normal and clear signed text verifies with Verify Only and Verify +
	 * Extract, tampered text fails, and a detached signature verifies against
	 * its data file; missing output and signature files are refused.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void signThenVerify() throws Exception {
		fixture.click("Sign", true);
		String normal = accept("signed words", "secret");
		assertTrue(normal, normal.startsWith("-----BEGIN PGP MESSAGE-----"));
		Fixture.edt(() -> mpk.clearSignRadio.setSelected(true));
		String clear = accept("signed words", null);
		assertTrue(clear, clear.startsWith("-----BEGIN PGP SIGNED MESSAGE-----"));
		Fixture.edt(() -> mpk.detachSignRadio.setSelected(true));
		assertTrue(accept("signed words", null).startsWith("For detach sign, you need an output file"));
		File dataFile = new File(fixture.top, "MyPrivacyData/words.txt");
		File signature = new File(fixture.top, "MyPrivacyData/words.txt.asc");
		Files.write(dataFile.toPath(), "signed words\n".getBytes());
		fixture.tool("Open...", false);
		Fixture.choose(dataFile);
		Fixture.edt(() -> mpk.outputField.setText(signature.getPath()));
		accept(mpk.textArea.getText(), null);

		fixture.click("Verify", true);
		for (String signed : new String[] { normal, clear }) {
			Fixture.edt(() -> mpk.verifyOnlyRadio.setSelected(true));
			assertEquals("Data signature successfully verified.\n", accept(signed, null));
			Fixture.edt(() -> mpk.verifyExtractRadio.setSelected(true));
			assertEquals("signed words", accept(signed, null).trim());
		}
		Fixture.edt(() -> mpk.verifyOnlyRadio.setSelected(true));
		assertEquals("Failed to verify data.\nSee logs for details.", accept(clear.replace("signed words", "signed wordz"), null));
		Fixture.edt(() -> mpk.detachedSignatureRadio.setSelected(true));
		assertTrue(accept("signed words\n", null).startsWith("For detached signature verification"));
		Fixture.edt(() -> mpk.outputField.setText(signature.getPath()));
		assertEquals("Data signature successfully verified.\n", accept("signed words\n", null));
	}

	/**
	 * Set/Clear Passphrase asks once, caches for the period, clears on the
	 * second use and when the period runs out.
	 *
	 * @throws Exception when the program fails
	 */
	@Test
	public void passphraseCache() throws Exception {
		fixture.click("Set/Clear Passphrase", false);
		Fixture.answer("secret", 0);
		assertEquals("secret", new String(mpk.passphrase));
		fixture.click("Set/Clear Passphrase", true);
		assertNull(mpk.passphrase);
		assertEquals("Passphrase cleared from cache", mpk.statusLabel.getText());
		mpk.config.setProperty("PassphraseCachePeriod", "1");
		fixture.click("Set/Clear Passphrase", false);
		Fixture.answer("secret", 0);
		Thread.sleep(3000);
		assertEquals("secret", new String(mpk.passphrase));
		Thread.sleep(3000);
		assertNull(mpk.passphrase);
	}
}
