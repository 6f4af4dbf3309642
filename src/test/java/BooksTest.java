import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.license.Gnupg;
import app.license.TestSupport;

/**
 * Password, address and crypto books, behind the license check: their table
 * model gets a license built by test code and the real engine.
 */
public class BooksTest {
	/** The program, holding the engine and the license. */
	private Fixture fixture;

	/** The program under test. */
	private MyPrivacyKey mpk;

	/** The contact's home, when a test makes one. */
	private Fixture holder;

	/**
	 * Starts the program behind the license check, with books of two entries.
	 *
	 * @throws Exception when the start fails
	 */
	@Before
	public void setUp() throws Exception {
		fixture = new Fixture(false);
		mpk = fixture.startLicensed(2);
	}

	/**
	 * Ends the program and stops the contact's home.
	 *
	 * @throws Exception when cleaning up fails
	 */
	@After
	public void tearDown() throws Exception {
		fixture.stop();
		if (null != holder) {
			holder.stop();
		}
	}

	/**
	 * Opens a book as its view does.
	 *
	 * @param type the entry class
	 * @param limit the license's entry limit
	 * @param passphrase the passphrase
	 * @return the book's model, or null when it fails to load
	 */
	private EntryTableModel open(Class type, int limit, String passphrase) {
		EntryTableModel book = new EntryTableModel(type, TestSupport.license(mpk.cryptoEngine, limit),
			mpk.cryptoEngine, new File(fixture.top, "MyPrivacyData/" + type.getName()).getPath());
		if (!book.loadEntries(passphrase.toCharArray())) {
			return null;
		}
		book.makeMutable();
		return book;
	}

	/**
	 * Shows the crypto book view over a book of two entries.
	 *
	 * @throws Exception when the view cannot be shown
	 */
	private void showCryptoBook() throws Exception {
		mpk.bookManager = open(CryptoBookEntry.class, 2, "secret");
		mpk.state = ViewState.CRYPTO_BOOK;
		Method show = MyPrivacyKey.class.getDeclaredMethod("showBookView", String.class);
		show.setAccessible(true);
		Fixture.edt(() -> {
			try {
				show.invoke(mpk, "Crypto Book");
			} catch (Exception exception) {
				throw new IllegalStateException(exception);
			}
		});
	}

	/**
	 * Each book saves its entries encrypted and reopens them, special
	 * characters included; a marked entry is gone after saving, a wrong
	 * passphrase fails, and the book loads from an indented file without its
	 * DTD too.
	 */
	@Test
	public void booksRoundTripEncrypted() throws Exception {
		for (Class type : new Class[] { PasswordEntry.class, AddressEntry.class, CryptoBookEntry.class }) {
			EntryTableModel book = open(type, 2, "secret");
			for (int row = 0; row < 2; ++row) {
				book.insertEntry(-1);
				for (int column = 0; column < book.getColumnCount(); ++column) {
					book.setValueAt(row + "<&>'\"" + column, row, column);
				}
			}
			assertTrue(book.isModified());
			assertTrue(book.save());
			assertFalse(book.isModified());
			File path = new File(fixture.top, "MyPrivacyData/" + type.getName());
			String file = new String(Files.readAllBytes(path.toPath()));
			assertFalse(file.contains("entry"));
			book = open(type, 2, "secret");
			assertEquals(2, book.getRowCount());
			assertEquals("1<&>'\"4", book.getValueAt(1, 4));
			assertTrue(book.deleteEntry(0));
			assertTrue(book.save());
			book = open(type, 2, "secret");
			assertEquals(1, book.getRowCount());
			assertEquals("1<&>'\"0", book.getValueAt(0, 0));
			assertEquals(null, open(type, 2, "wrong"));
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			assertTrue(mpk.cryptoEngine.decrypt("secret".toCharArray(), new FileInputStream(path), xml));
			String indented = xml.toString("UTF-8").replaceFirst("(?s)<!DOCTYPE.*?\\]>", "");
			assertTrue(mpk.cryptoEngine.encryptToSelf(new ByteArrayInputStream(indented.getBytes("UTF-8")),
				new FileOutputStream(path)));
			assertEquals("1<&>'\"0", open(type, 2, "secret").getValueAt(0, 0));
		}
	}

	/**
	 * When encryption fails at save, the book saved before is kept and the
	 * changes, more than the pipe holds, stay unsaved.
	 */
	@Test
	public void failedSaveKeepsTheBook() throws Exception {
		EntryTableModel book = open(AddressEntry.class, 2, "secret");
		book.insertEntry(-1);
		book.setValueAt("kept", 0, 0);
		assertTrue(book.save());
		book.setValueAt("changed".repeat(1000), 0, 0);
		Path pubring = new File(fixture.home(), "pubring.kbx").toPath();
		Path aside = new File(fixture.top, "pubring.kbx").toPath();
		Files.move(pubring, aside);
		assertFalse(book.save());
		Files.move(aside, pubring, StandardCopyOption.REPLACE_EXISTING);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof XmlWriterThread) {
				thread.join();
			}
		}
		assertTrue(book.isModified());
		assertEquals("kept", open(AddressEntry.class, 2, "secret").getValueAt(0, 0));
	}

	/**
	 * A limit of two refuses a third entry at save and a book of three at load.
	 */
	@Test
	public void limitsHoldAtSaveAndLoad() throws Exception {
		EntryTableModel book = open(AddressEntry.class, 2, "secret");
		for (int row = 0; row < 3; ++row) {
			book.insertEntry(-1);
			book.setValueAt("name " + row, row, 0);
		}
		assertFalse(book.save());
		book = open(AddressEntry.class, 3, "secret");
		for (int row = 0; row < 3; ++row) {
			book.insertEntry(-1);
			book.setValueAt("name " + row, row, 0);
		}
		assertTrue(book.save());
		assertEquals(null, open(AddressEntry.class, 2, "secret"));
		assertEquals(3, open(AddressEntry.class, 3, "secret").getRowCount());
	}

	/**
	 * The password book masks PIN and Password unless sensitive info is shown.
	 */
	@Test
	public void passwordsMaskedUnlessShown() throws Exception {
		EntryTableModel book = open(PasswordEntry.class, 2, "secret");
		book.insertEntry(-1);
		book.setValueAt("1234", 0, 2);
		JTable table = new JTable(book);
		assertEquals("********", ((JLabel) book.createCellRenderer()
			.getTableCellRendererComponent(table, "1234", false, false, 0, 2)).getText());
		book.setLoading(true);
		assertEquals("1234", ((JLabel) book.createCellRenderer()
			.getTableCellRendererComponent(table, "1234", false, false, 0, 2)).getText());
	}

	/**
	 * In the crypto book view an entry's text is kept in its own data file,
	 * encrypted to the own key or to the contact's and the own, and shown
	 * again when selected; a saved entry keeps its file, while one deleted and
	 * saved and an unsaved new one lose theirs when the view is left.
	 */
	@Test
	public void cryptoBookDataFiles() throws Exception {
		holder = new Fixture(false);
		mpk.cryptoEngine.importKey(new ByteArrayInputStream(TestSupport.otherHolder(holder.home())));
		Gnupg holderEngine = new Gnupg("/usr/bin/gpg", holder.home().getPath());
		showCryptoBook();
		File[] files = new File[3];
		for (int row = 0; row < 3; ++row) {
			if (2 == row) {
				javax.swing.SwingUtilities.invokeLater(() -> mpk.bookTable.setRowSelectionInterval(1, 1));
				Fixture.answer("secret", 0);
				fixture.tool("Delete Entry", true);
				fixture.tool("Save", true);
			}
			fixture.tool("Add Entry", true);
			String text = "private text " + row;
			String contact = 1 == row ? "Other Holder (tester) <owner@example.org>" : "";
			Fixture.edt(() -> {
				((JTextField) mpk.columnComponents[1]).setText("subject");
				((JTextArea) mpk.columnComponents[3]).setText(text);
				((JComboBox) mpk.columnComponents[2]).setSelectedItem(contact);
			});
			fixture.tool("Accept to proceed", true);
			files[row] = new File(fixture.top, "MyPrivacyData/" + mpk.bookManager.getValueAt(row, 3));
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			assertTrue(mpk.cryptoEngine.decrypt("secret".toCharArray(), new FileInputStream(files[row]), plain));
			assertEquals(text, plain.toString());
			plain.reset();
			assertEquals(1 == row, holderEngine.decrypt("secret".toCharArray(), new FileInputStream(files[row]), plain));
			if (2 != row) {
				fixture.tool("Save", true);
			}
		}
		Fixture.edt(() -> mpk.bookTable.setRowSelectionInterval(0, 0));
		assertEquals("private text 0", ((JTextArea) mpk.columnComponents[3]).getText());
		assertTrue(mpk.state.modified);
		Fixture.edt(() -> mpk.bookTable.clearSelection());
		fixture.click("Decrypt", false);
		assertTrue(Fixture.answer(null, 0).contains("Data not saved."));
		assertEquals(ViewState.PRIVACY_DECRYPT, mpk.state);
		assertTrue(files[0].exists());
		assertFalse(files[1].exists());
		assertFalse(files[2].exists());
		assertEquals(1, open(CryptoBookEntry.class, 2, "secret").getRowCount());
	}

	/**
	 * When a crypto entry's text cannot be encrypted to its contact, the text
	 * stays in the view for another try and the entry gets no data file.
	 */
	@Test
	public void failedEntryEncryptionKeepsTheText() throws Exception {
		showCryptoBook();
		fixture.tool("Add Entry", true);
		Fixture.edt(() -> {
			((JTextArea) mpk.columnComponents[3]).setText("private text");
			((JComboBox) mpk.columnComponents[2]).setSelectedItem("Nobody <nobody@example.org>");
		});
		fixture.tool("Accept to proceed", true);
		assertEquals("private text", ((JTextArea) mpk.columnComponents[3]).getText());
		assertEquals("", mpk.bookManager.getValueAt(0, 3));
		assertEquals(0, new File(fixture.top, "MyPrivacyData").list((dir, name) -> name.startsWith("cbe")).length);
	}
}
