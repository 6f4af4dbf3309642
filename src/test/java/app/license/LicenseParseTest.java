package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * License documents: parsing, display and the signature check.
 */
public class LicenseParseTest {
	/** A license document as issued, indented. */
	private static final String DOCUMENT = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE license [\n"
		+ "<!ELEMENT license (id, date, licensee, cryptobook, addrbook, pwdbook, notes)>\n"
		+ "<!ATTLIST license version CDATA #REQUIRED>\n"
		+ "<!ELEMENT licensee (last, middle?, first)>\n"
		+ "<!ELEMENT id (#PCDATA)> <!ELEMENT date (#PCDATA)> <!ELEMENT last (#PCDATA)>\n"
		+ "<!ELEMENT middle (#PCDATA)> <!ELEMENT first (#PCDATA)> <!ELEMENT cryptobook (#PCDATA)>\n"
		+ "<!ELEMENT addrbook (#PCDATA)> <!ELEMENT pwdbook (#PCDATA)> <!ELEMENT notes (#PCDATA)>\n"
		+ "]>\n"
		+ "<license version=\"3.0\">\n"
		+ "  <id>L-42</id>\n  <date>20261201</date>\n"
		+ "  <licensee>\n    <last>O'Brien &amp; Co</last>\n    <middle>Q</middle>\n    <first>Ann</first>\n  </licensee>\n"
		+ "  <cryptobook>5</cryptobook>\n  <addrbook>6</addrbook>\n  <pwdbook>7</pwdbook>\n"
		+ "  <notes>use &lt;b&gt; wisely</notes>\n"
		+ "</license>\n";

	/** A temporary gpg home. */
	private File home;

	/**
	 * Makes the home.
	 *
	 * @throws Exception when it cannot be made
	 */
	@Before
	public void setUp() throws Exception {
		home = Files.createTempDirectory(new File("/tmp").toPath(), "lt").toFile();
	}

	/**
	 * Stops its agent and removes the home.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		TestSupport.kill(home);
		new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
	}

	/**
	 * A parsed document fills the license, and toHtml escapes the licensee and notes.
	 *
	 * @throws Exception when parsing fails
	 */
	@Test
	public void documentParsedAndShown() throws Exception {
		License license = new License(new Gnupg("/usr/bin/gpg", home.getPath()));
		new XmlReaderThread(license, new BufferedReader(new StringReader(DOCUMENT))).join();
		assertEquals("L-42", license.licenseId);
		assertEquals("20261201", License.dateFormat.format(license.getIssued()));
		assertEquals("Ann Q O'Brien & Co", license.getLicensee().getFullName());
		assertEquals("O'Brien & Co, Ann Q", license.getLicensee().getDisplayName());
		assertEquals(5, license.getCryptoBookLimit());
		assertEquals(6, license.getAddressBookLimit());
		assertEquals(7, license.getPasswordBookLimit());
		String html = license.toHtml();
		assertTrue(html, html.contains("<td>L-42</td>") && html.contains("<td>20261201</td>"));
		assertTrue(html, html.contains("Ann Q O&apos;Brien &amp; Co") && html.contains("use &lt;b&gt; wisely"));
	}

	/**
	 * A license document signed by any key but the maker's is refused.
	 *
	 * @throws Exception when gpg fails
	 */
	@Test
	public void otherSignerRefused() throws Exception {
		TestSupport.copyKeypair(home);
		Gnupg gnupg = new Gnupg("/usr/bin/gpg", home.getPath());
		File signed = new File(home, "license");
		assertTrue(gnupg.signAsync(new ByteArrayInputStream(DOCUMENT.getBytes()), new FileOutputStream(signed),
			"secret".toCharArray()));
		assertTrue(gnupg.waitForAsync());
		assertFalse(new License(gnupg).loadLicense(signed.getPath()));
	}
}
