package app.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Wrapper of the GnuPG program, run as a child process for every operation.
 * Input is fed to it by a StreamPump, its error output goes to System.err
 * through a ProcessErrorPump, and passphrases go ahead of the data on its
 * standard input.  Every operation closes the streams it is handed.
 */
public final class Gnupg {
	/** Long key ID of the primary keypair, recorded by hasSecretKeys(). */
	private static String keyId;

	/** User ID of the primary keypair. */
	private static String userId;

	/** Creation time of the primary keypair, in seconds since the epoch. */
	private static long creationTime;

	/** Format of the creation dates shown to the user, in UTC. */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/** Path of the gpg program. */
	private String gpgPath;

	/** Path of gpg's home folder, holding the keyrings. */
	private String homePath;

	/** The process of the last asynchronous operation. */
	private Process asyncProcess;

	/** The thread pumping the output of the last asynchronous operation. */
	private Thread asyncPump;

	/** The input handed to the last asynchronous operation. */
	private InputStream asyncInput;

	/** True when the last asynchronous operation's output was all delivered. */
	private boolean asyncCopied;

	/**
	 * Creates the engine, making the home folder (owner-only) when missing
	 * and keeping gpg-agent from caching the passphrases given to it.
	 *
	 * @param gpgPath path of the gpg program
	 * @param homePath path of gpg's home folder
	 */
	public Gnupg(String gpgPath, String homePath) {
		this.gpgPath = gpgPath;
		this.homePath = homePath;
		File home = new File(homePath);
		if (!home.exists() && home.mkdirs()) {
			home.setReadable(false, false);
			home.setWritable(false, false);
			home.setExecutable(false, false);
			home.setReadable(true, true);
			home.setWritable(true, true);
			home.setExecutable(true, true);
		}
		File agentConf = new File(home, "gpg-agent.conf");
		if (home.isDirectory() && !agentConf.exists()) {
			try {
				FileWriter writer = new FileWriter(agentConf);
				writer.write("default-cache-ttl 0\nmax-cache-ttl 0\n");
				writer.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Returns the long key ID of the primary keypair.
	 *
	 * @return the key ID, 16 hex digits, or null before a keypair is found
	 */
	public static String getKeyId() {
		return keyId;
	}

	/**
	 * Returns the user ID of the primary keypair.
	 *
	 * @param escaped true to escape the HTML special characters
	 * @return the user ID
	 */
	public static String getEscapedUserId(boolean escaped) {
		return escaped ? License.escapeHtml(userId) : userId;
	}

	/**
	 * Returns the creation date of the primary keypair as text, in UTC.
	 *
	 * @return the creation date
	 */
	public static String getCreationDate() {
		return DATE_FORMAT.format(parseCreationDate());
	}

	/**
	 * Returns the creation date of the primary keypair.
	 *
	 * @return the creation date
	 */
	public static Date parseCreationDate() {
		return new Date(creationTime * 1000);
	}

	/**
	 * Returns the user ID of the primary keypair.
	 *
	 * @return the user ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * Returns the first line of gpg's version information.
	 *
	 * @return the version line, or null when gpg cannot run
	 */
	public String getVersion() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (0 != execute(null, out, "--version")) {
			return null;
		}
		return out.toString().split("\n")[0];
	}

	/**
	 * Looks for a secret key and records the first one as the primary keypair.
	 *
	 * @return true when the keyring holds a secret key
	 */
	public boolean hasSecretKeys() {
		boolean found = false;
		List<String[]> records = listRecords("--list-secret-keys");
		for (String[] record : records) {
			if (record[0].equals("sec")) {
				if (found) {
					break;
				}
				found = true;
				keyId = record[4];
				creationTime = Long.parseLong(record[5]);
				userId = null;
			} else if (record[0].equals("uid") && found && null == userId) {
				userId = unescape(record[9]);
			}
		}
		return found;
	}

	/**
	 * Lists the public keys of the keyring.
	 *
	 * @return entries whose label is the long key ID, extra the primary user
	 *         ID, value the creation date and kind 0 for a usable key (1
	 *         revoked, 2 expired, 3 disabled, 4 invalid)
	 */
	public Vector<Entry> listKeys() {
		Vector<Entry> keys = new Vector<Entry>();
		Entry key = null;
		for (String[] record : listRecords("--list-keys")) {
			if (record[0].equals("pub")) {
				key = new Entry();
				key.label = record[4];
				key.value = DATE_FORMAT.format(new Date(Long.parseLong(record[5]) * 1000));
				key.extra = "";
				// Revoked, expired, disabled and invalid keys are kinds 1 to 4.
				key.kind = "redi".indexOf(record[1].isEmpty() ? 'x' : record[1].charAt(0)) + 1;
				if (record[11].indexOf('D') >= 0) {
					key.kind = 3;
				}
				keys.add(key);
			} else if (record[0].equals("uid") && null != key && key.extra.isEmpty()) {
				key.extra = unescape(record[9]);
			}
		}
		return keys;
	}

	/**
	 * Returns the fingerprint of a key.
	 *
	 * @param keyId the key to look up
	 * @return 40 upper-case hex digits, or null when the key is unknown
	 */
	public String getFingerprint(String keyId) {
		for (String[] record : listRecords("--fingerprint", "--list-keys", keyId)) {
			if (record[0].equals("fpr")) {
				return record[9];
			}
		}
		return null;
	}

	/**
	 * Imports keys into the keyring.
	 *
	 * @param in the key data, armoured or binary
	 * @return true on success
	 */
	public boolean importKey(InputStream in) {
		return 0 == execute(in, new ByteArrayOutputStream(), "--import");
	}

	/**
	 * Exports a public key in ASCII armour.
	 *
	 * @param keyId the key to export
	 * @param out receives the armoured key; nothing when the key is unknown
	 * @return true when gpg ran successfully
	 */
	public boolean exportKey(String keyId, OutputStream out) {
		return 0 == execute(null, out, "--armor", "--export", keyId);
	}

	/**
	 * Deletes a public key from the keyring.
	 *
	 * @param keyId the key to delete
	 * @return true on success
	 */
	public boolean deleteKey(String keyId) {
		String fingerprint = getFingerprint(keyId);
		return null != fingerprint
			&& 0 == execute(null, new ByteArrayOutputStream(), "--delete-keys", fingerprint);
	}

	/**
	 * Returns the key that made a good signature on the data.
	 *
	 * @param in the signed data
	 * @return the signer's long key ID, or null when no good signature is found
	 */
	public String getSignerKeyId(InputStream in) {
		ByteArrayOutputStream status = new ByteArrayOutputStream();
		if (0 == execute(in, status, "--status-fd", "1", "--verify")) {
			for (String line : status.toString().split("\n")) {
				if (line.startsWith("[GNUPG:] GOODSIG ")) {
					return line.split(" ")[2];
				}
			}
		}
		return null;
	}

	/**
	 * Extracts signed data without a passphrase.
	 *
	 * @param in the signed data
	 * @param out receives the extracted data
	 * @return true when the data was extracted and its signature is good
	 */
	public boolean decryptStream(InputStream in, OutputStream out) {
		return 0 == execute(in, out, "--decrypt");
	}

	/**
	 * Decrypts data.
	 *
	 * @param passphrase the passphrase of the secret key
	 * @param in the encrypted data
	 * @param out receives the decrypted data
	 * @return true on success
	 */
	public boolean decrypt(char[] passphrase, InputStream in, OutputStream out) {
		InputStream input = withPassphrase(passphrase, in, out);
		return null != input && 0 == execute(input, out, "--passphrase-fd", "0", "--decrypt");
	}

	/**
	 * Encrypts data to the primary keypair.
	 *
	 * @param in the data
	 * @param out receives the encrypted data
	 * @return true on success
	 */
	public boolean encryptToSelf(InputStream in, OutputStream out) {
		return 0 == execute(in, out, "--encrypt", "--recipient", String.valueOf(keyId));
	}

	/**
	 * Encrypts data to a recipient.
	 *
	 * @param recipient the user ID of the recipient's key
	 * @param in the data
	 * @param out receives the encrypted data
	 * @param toSelf true to encrypt to the primary keypair as well
	 * @return true on success
	 */
	public boolean encryptToFile(String recipient, InputStream in, OutputStream out, boolean toSelf) {
		if (toSelf) {
			return 0 == execute(in, out, "--encrypt", "--recipient", recipient,
				"--recipient", String.valueOf(keyId));
		}
		return 0 == execute(in, out, "--encrypt", "--recipient", recipient);
	}

	/**
	 * Starts encrypting data to a key, in ASCII armour.
	 *
	 * @param keyId the recipient's key
	 * @param in the data
	 * @param out receives the encrypted data and is then closed
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean encryptAsync(String keyId, InputStream in, OutputStream out) {
		return startAsync(in, out, "--armor", "--encrypt", "--recipient", keyId);
	}

	/**
	 * Starts signing and encrypting data to a key, in ASCII armour.
	 *
	 * @param passphrase the passphrase of the signing key
	 * @param keyId the recipient's key
	 * @param in the data
	 * @param out receives the signed and encrypted data and is then closed
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean signAndEncryptAsync(char[] passphrase, String keyId, InputStream in, OutputStream out) {
		return startAsync(withPassphrase(passphrase, in, out), out, "--passphrase-fd", "0",
			"--armor", "--sign", "--encrypt", "--recipient", keyId);
	}

	/**
	 * Starts decrypting data; a signature is checked on the way.
	 *
	 * @param passphrase the passphrase of the secret key
	 * @param in the encrypted data
	 * @param out receives the decrypted data and is then closed
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean decryptAsync(char[] passphrase, InputStream in, OutputStream out) {
		return startAsync(withPassphrase(passphrase, in, out), out, "--passphrase-fd", "0", "--decrypt");
	}

	/**
	 * Starts signing data, in ASCII armour.
	 *
	 * @param in the data
	 * @param out receives the signed data and is then closed
	 * @param passphrase the passphrase of the signing key
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean signAsync(InputStream in, OutputStream out, char[] passphrase) {
		return startAsync(withPassphrase(passphrase, in, out), out, "--passphrase-fd", "0", "--armor", "--sign");
	}

	/**
	 * Starts clear signing text.
	 *
	 * @param in the text
	 * @param out receives the clear signed text and is then closed
	 * @param passphrase the passphrase of the signing key
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean clearSignAsync(InputStream in, OutputStream out, char[] passphrase) {
		return startAsync(withPassphrase(passphrase, in, out), out, "--passphrase-fd", "0", "--clearsign");
	}

	/**
	 * Starts making a detached signature, in ASCII armour.
	 *
	 * @param in the data
	 * @param out receives the signature and is then closed
	 * @param passphrase the passphrase of the signing key
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean detachSignAsync(InputStream in, OutputStream out, char[] passphrase) {
		return startAsync(withPassphrase(passphrase, in, out), out, "--passphrase-fd", "0",
			"--armor", "--detach-sign");
	}

	/**
	 * Starts verifying signed data and extracting it.
	 *
	 * @param in the signed data
	 * @param out receives the extracted data and is then closed
	 * @return true when gpg was started; see {@link #waitForAsync()}
	 */
	public boolean verifyExtractAsync(InputStream in, OutputStream out) {
		return startAsync(in, out, "--decrypt");
	}

	/**
	 * Waits for the last asynchronous operation to end.
	 *
	 * @return true only when gpg succeeded and its output was delivered
	 */
	public boolean waitForAsync() {
		if (null == asyncProcess) {
			return false;
		}
		int exitCode = -1;
		try {
			asyncPump.join();
			exitCode = asyncProcess.waitFor();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		}
		close(asyncInput);
		asyncProcess = null;
		return 0 == exitCode && asyncCopied;
	}

	/**
	 * Verifies signed or clear signed data.
	 *
	 * @param in the signed data
	 * @return true only for a good signature
	 */
	public boolean verify(InputStream in) {
		return 0 == execute(in, new ByteArrayOutputStream(), "--verify");
	}

	/**
	 * Verifies data against a detached signature.
	 *
	 * @param in the signed data
	 * @param signaturePath path of the signature file
	 * @return true only for a good signature
	 */
	public boolean verifyDetached(InputStream in, String signaturePath) {
		return 0 == execute(in, new ByteArrayOutputStream(), "--verify", signaturePath, "-");
	}

	/**
	 * Creates a keypair without expiry: a signing key with an encryption subkey.
	 *
	 * @param name the owner's name
	 * @param email the owner's e-mail address
	 * @param comment the comment of the user ID
	 * @param passphrase the passphrase protecting the secret key
	 * @return true on success
	 */
	public boolean generateKeypair(String name, String email, String comment, char[] passphrase) {
		OutputStream out = new ByteArrayOutputStream();
		InputStream input = withPassphrase(passphrase, new ByteArrayInputStream(new byte[0]), out);
		return null != input && 0 == execute(input, out, "--passphrase-fd", "0", "--quick-generate-key",
			name + " (" + comment + ") <" + email + ">", "default", "default", "never");
	}

	/**
	 * Starts gpg with the common options, its input pumped from the stream.
	 *
	 * @param in the input, or null for none
	 * @param args the operation's arguments
	 * @return the gpg process
	 * @throws IOException when gpg cannot be started
	 */
	private Process launch(InputStream in, String... args) throws IOException {
		List<String> command = new ArrayList<String>(Arrays.asList(gpgPath, "--homedir", homePath,
			"--batch", "--yes", "--no-tty", "--trust-model", "always", "--pinentry-mode", "loopback"));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).start();
		new ProcessErrorPump(this, process);
		new StreamPump(this, process, null == in ? new ByteArrayInputStream(new byte[0]) : in);
		return process;
	}

	/**
	 * Runs gpg to its end, its output copied into the stream.
	 *
	 * @param in the input, or null for none
	 * @param out receives the output
	 * @param args the operation's arguments
	 * @return gpg's exit code, or -1 when it did not run through
	 */
	private int execute(InputStream in, OutputStream out, String... args) {
		int exitCode = -1;
		try {
			Process process = launch(in, args);
			boolean copied = copy(process.getInputStream(), out);
			exitCode = process.waitFor();
			if (!copied) {
				exitCode = -1;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (InterruptedException exception) {
			exception.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
		return exitCode;
	}

	/**
	 * Starts gpg and returns at once, its output copied into the stream by
	 * another thread, which then closes it.
	 *
	 * @param in the input, or null when the operation fails before it starts
	 * @param out receives the output
	 * @param args the operation's arguments
	 * @return true when gpg was started
	 */
	private boolean startAsync(InputStream in, final OutputStream out, String... args) {
		if (null == in) {
			return false;
		}
		try {
			final Process process = launch(in, args);
			asyncProcess = process;
			asyncInput = in;
			asyncPump = new Thread() {
				/**
				 * Copies the output of gpg, then closes the stream.
				 */
				public void run() {
					asyncCopied = copy(process.getInputStream(), out);
					close(out);
				}
			};
			asyncPump.start();
			return true;
		} catch (IOException exception) {
			exception.printStackTrace();
			close(in);
			close(out);
			return false;
		}
	}

	/**
	 * Puts the passphrase line ahead of the data.
	 *
	 * @param passphrase the passphrase, or null when none was given
	 * @param in the data
	 * @param out the output of the operation, closed with the data when the
	 *        passphrase is null
	 * @return the passphrase followed by the data, or null for a null passphrase
	 */
	private static InputStream withPassphrase(char[] passphrase, InputStream in, OutputStream out) {
		if (null == passphrase) {
			System.err.println("No passphrase given.");
			close(in);
			close(out);
			return null;
		}
		ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(passphrase));
		byte[] line = new byte[encoded.remaining() + 1];
		encoded.get(line, 0, line.length - 1);
		line[line.length - 1] = '\n';
		return new SequenceInputStream(new ByteArrayInputStream(line), in);
	}

	/**
	 * Runs a listing with colon-delimited output.
	 *
	 * @param args the listing's arguments
	 * @return the records, each split into its fields; none when gpg failed
	 */
	private List<String[]> listRecords(String... args) {
		List<String[]> records = new ArrayList<String[]>();
		List<String> command = new ArrayList<String>(Arrays.asList("--with-colons", "--fixed-list-mode"));
		command.addAll(Arrays.asList(args));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (0 == execute(null, out, command.toArray(new String[0]))) {
			for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
				records.add(Arrays.copyOf(line.split(":", -1), 12));
			}
		}
		return records;
	}

	/**
	 * Decodes the \xNN escapes of a colon-delimited field.
	 *
	 * @param field the field as gpg lists it
	 * @return the decoded text
	 */
	private static String unescape(String field) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < field.length(); ++i) {
			if (field.startsWith("\\x", i) && i + 4 <= field.length()) {
				text.append((char) Integer.parseInt(field.substring(i + 2, i + 4), 16));
				i += 3;
			} else {
				text.append(field.charAt(i));
			}
		}
		return text.toString();
	}

	/**
	 * Copies a stream to its end.  Once writing fails the rest is read and
	 * dropped, so that the process is never blocked.
	 *
	 * @param from the stream to read
	 * @param to the stream to write
	 * @return true when everything was written
	 */
	private static boolean copy(InputStream from, OutputStream to) {
		boolean copied = true;
		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = from.read(buffer)) != -1) {
				if (copied) {
					try {
						to.write(buffer, 0, count);
						to.flush();
					} catch (IOException exception) {
						exception.printStackTrace();
						copied = false;
					}
				}
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			copied = false;
		}
		return copied;
	}

	/**
	 * Closes a stream, reporting any failure to the error log.
	 *
	 * @param stream the stream to close, or null
	 */
	private static void close(Closeable stream) {
		if (null != stream) {
			try {
				stream.close();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
	}
}
