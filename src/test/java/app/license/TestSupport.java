package app.license;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper in the license package: the test keypair, gpg-agent clean-up,
 * and licenses whose fields test code sets, so that tests begin behind the
 * license check.  Main code never builds a license this way.
 */
public final class TestSupport {
	/** Homes of the keypairs made once, by owner name, copied into the homes that need one. */
	private static Map<String, File> templates = new HashMap<String, File>();

	/**
	 * Not instantiated.
	 */
	private TestSupport() {
	}

	/**
	 * Copies the test keypair ("Test Owner", passphrase "secret") into a home.
	 *
	 * @param home the gpg home, made when missing
	 * @throws Exception when gpg or the copy fails
	 */
	public static void copyKeypair(File home) throws Exception {
		copyKeypair(home, "Test Owner");
	}

	/**
	 * Copies a keypair (passphrase "secret") into a home.
	 *
	 * @param home the gpg home, made when missing
	 * @param owner the name in the keypair's user ID
	 * @throws Exception when gpg or the copy fails
	 */
	public static synchronized void copyKeypair(File home, String owner) throws Exception {
		File template = templates.get(owner);
		if (null == template) {
			template = Files.createTempDirectory(new File("/tmp").toPath(), "kp").toFile();
			if (!new Gnupg("/usr/bin/gpg", template.getPath()).generateKeypair(owner,
				"owner@example.org", "tester", "secret".toCharArray())) {
				throw new IllegalStateException("keypair not made");
			}
			kill(template);
			templates.put(owner, template);
			final File made = template;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					new ProcessBuilder("rm", "-rf", made.getPath()).start().waitFor();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}));
		}
		new ProcessBuilder("cp", "-r", template.getPath() + "/.", home.getPath()).start().waitFor();
	}

	/**
	 * Puts the second test keypair ("Other Holder") into a home.
	 *
	 * @param home the gpg home, made when missing
	 * @return the keypair's public key, armoured
	 * @throws Exception when gpg or the copy fails
	 */
	public static byte[] otherHolder(File home) throws Exception {
		copyKeypair(home, "Other Holder");
		Gnupg engine = new Gnupg("/usr/bin/gpg", home.getPath());
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		engine.exportKey(engine.listKeys().get(0).label, key);
		return key.toByteArray();
	}

	/**
	 * Stops the gpg-agent of a home.
	 *
	 * @param home the gpg home
	 * @throws Exception when gpgconf fails
	 */
	public static void kill(File home) throws Exception {
		new ProcessBuilder("gpgconf", "--homedir", home.getPath(), "--kill", "gpg-agent").start().waitFor();
	}

	/**
	 * Builds a per-user license for the test keypair's owner.
	 *
	 * @param engine the engine the license is given
	 * @param limit the entry limit of each book
	 * @return the license
	 */
	public static License license(Gnupg engine, int limit) {
		License license = new License(engine);
		license.licensee.firstName = "Test";
		license.licensee.lastName = "Owner";
		license.cryptoBookLimit = limit;
		license.addressBookLimit = limit;
		license.passwordBookLimit = limit;
		return license;
	}
}
