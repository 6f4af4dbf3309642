package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine over the real gpg, in short temporary homes.
 */
public class GnupgTest {
	/** Home holding a keypair (passphrase "secret"). */
	private File home;

	/** Home holding no key. */
	private File other;

	/** Engine over the home with the keypair. */
	private Gnupg gnupg;

	/**
	 * Makes the two homes.
	 *
	 * @throws Exception when gpg fails
	 */
	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory(new File("/tmp").toPath(), "gt").toFile();
		other = new File(home, "o");
		home = new File(home, "h");
		TestSupport.copyKeypair(home);
		gnupg = new Gnupg("/usr/bin/gpg", home.getPath());
		assertTrue(gnupg.hasSecretKeys());
	}

	/**
	 * Stops the agents and removes the homes.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.kill(home);
		TestSupport.kill(other);
		new ProcessBuilder("rm", "-rf", home.getParent()).start().waitFor();
	}

	/**
	 * Text encrypted to the own key decrypts back; a wrong passphrase is
	 * refused right after the right one, and a missing one fails.
	 */
	@Test
	public void encryptDecryptAndPassphraseChecked() {
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		assertTrue(gnupg.encryptToSelf(new ByteArrayInputStream("hello".getBytes()), sealed));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		assertTrue(gnupg.decrypt("secret".toCharArray(), new ByteArrayInputStream(sealed.toByteArray()), plain));
		assertEquals("hello", plain.toString());
		assertFalse(gnupg.decrypt("wrong".toCharArray(), new ByteArrayInputStream(sealed.toByteArray()),
			new ByteArrayOutputStream()));
		assertFalse(gnupg.decrypt(null, new ByteArrayInputStream(sealed.toByteArray()), new ByteArrayOutputStream()));
	}

	/**
	 * A clear signed text verifies, with its signer, and a tampered one does not.
	 */
	@Test
	public void clearSignedTextVerifiedAndTamperingRefused() {
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		assertTrue(gnupg.clearSignAsync(new ByteArrayInputStream("pay 10".getBytes()), signed, "secret".toCharArray()));
		assertTrue(gnupg.waitForAsync());
		String text = signed.toString();
		assertTrue(gnupg.verify(new ByteArrayInputStream(text.getBytes())));
		assertEquals(Gnupg.getKeyId(), gnupg.getSignerKeyId(new ByteArrayInputStream(text.getBytes())));
		assertFalse(gnupg.verify(new ByteArrayInputStream(text.replace("pay 10", "pay 99").getBytes())));
		assertNull(gnupg.getSignerKeyId(new ByteArrayInputStream(text.replace("pay 10", "pay 99").getBytes())));
	}

	/**
	 * A key exported from one home is imported into another and listed there
	 * with its user ID and fingerprint.
	 */
	@Test
	public void keyExportedImportedAndListed() {
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		assertTrue(gnupg.exportKey(Gnupg.getKeyId(), key));
		assertTrue(key.toString().startsWith("-----BEGIN PGP PUBLIC KEY BLOCK-----"));
		String fingerprint = gnupg.getFingerprint(Gnupg.getKeyId());
		assertTrue(fingerprint.matches("[0-9A-F]{40}") && fingerprint.endsWith(Gnupg.getKeyId()));
		Gnupg receiver = new Gnupg("/usr/bin/gpg", other.getPath());
		assertNull(receiver.getFingerprint(Gnupg.getKeyId()));
		assertTrue(receiver.importKey(new ByteArrayInputStream(key.toByteArray())));
		Entry listed = receiver.listKeys().get(0);
		assertEquals(Gnupg.getKeyId(), listed.label);
		assertEquals("Test Owner (tester) <owner@example.org>", listed.extra);
		assertEquals(0, listed.kind);
		assertEquals(fingerprint, receiver.getFingerprint(listed.label));
		assertTrue(receiver.deleteKey(listed.label));
		assertTrue(receiver.listKeys().isEmpty());
	}
}
