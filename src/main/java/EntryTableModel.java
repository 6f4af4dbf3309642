import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import app.license.Gnupg;
import app.license.License;

/**
 * EntryTableModel is the model of an XML table that provides editing capabilities.
 * It manages a list of {@link BaseEntry} objects, loading them from and saving
 * them into a file.
 */
public class EntryTableModel extends AbstractTableModel {
	/** The class of entry held in the table this model serves. */
	Class tableClass;

	/** The Crypt object for encrypting/decrypting privacy book files. */
	private Gnupg crypter;

	/** The name of the file from which entries are loaded and saved. */
	private String fileName;

	/** The arrays of column names in the table model. */
	private String[] columnNames;

	/** The list of entries in the table model. */
	List entries = new Vector();
	
	/** The number of allowed privacy entries for users of current license. */
	private int entryLimit = 0;

	/** Set to true when model can accept changes and be saved. */
	private boolean mutable = false;

	/** True when entries are being loaded into list. */
	boolean loading = false;

	/** True if changes have been made to entry list since it was saved to disk. */
	boolean modified = false;

	/**
	 * Constructor.  Create a table model for the specified type of entry and using
	 * the provided Gnupg object for encryption/decryption of the file, which will
	 * be decrypted and loaded when {@link #loadEntries(char[])} is called.
	 *
	 * @param entryClass the class of entry stored in the table model
	 * @param license the license giving the allowed number of entries
	 * @param gnupg the Gnupg object used to encrypt and decrypt the privacy book
	 * @param fileName the filename of the file from which entry objects are loaded
	 */
	public EntryTableModel(Class entryClass, License license,
		Gnupg gnupg, String fileName) {
		super();
	
		try {
			// Column name management is delegated to entry classes	
			tableClass = entryClass;
			// getDeclaredMethod finds only a method declared on the entry class itself, so each
			// entry class must declare a static getTableColumnNames(). The invoke target is
			// ignored because the method is static. If any step here throws, columnNames is set to
			// null and any field not yet assigned keeps its default.
			Method getColumnNames = tableClass.getDeclaredMethod("getTableColumnNames", new Class[0]);
			columnNames = (String[])getColumnNames.invoke(tableClass, new Object[0]);
			// Any entry class not listed below keeps entryLimit at 0, so loading or saving any
			// non-deleted entry of that class is refused.
			if (entryClass == PasswordEntry.class) {
				entryLimit = license.getPasswordBookLimit();
			}
			else if (entryClass == AddressEntry.class) {
				entryLimit = license.getAddressBookLimit();
			}
			else if (entryClass == CryptoBookEntry.class) {
				entryLimit = license.getCryptoBookLimit();
			}
			// crypter and fileName are assigned only after the reflective lookup succeeds, so a
			// lookup failure leaves both null.
			crypter = gnupg;
			this.fileName = fileName;
		}
		catch (Exception e) {
			columnNames = null;
			e.printStackTrace();
		}
	}

	/**
	 * Get the number of colums in the table.
	 *
	 * @return the number of columns in the table
	 */
	public int getColumnCount() {
	    // Depends on the constructor having filled columnNames.
	    return columnNames.length;
	}

	/**
	 * Get the name of a column in the table.
	 * 
	 * @param column the column to get the name of
	 * @return the name of the column
	 */
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Create a JComponent suited for editing the given column.
	 * Column 3 of CryptoBookEntry tables gets a JTextArea
	 * while column 2 is mapped to a JComboBox.  General purpose
	 * text fields are allowed for all other columns.
	 *
	 * @param column the column number to create the editor for
	 */
	public final JComponent createEditor(int column) {
		JComponent component;
		
		// Column numbers follow the order of the entry class's column names.
		if (tableClass == CryptoBookEntry.class) {
			if (column == 3) {
				component = new JTextArea();
			} 
			else if (column == 2) {
				component = new JComboBox();
			} 
			else {
				component = new JTextField(50);
			}
		}
		else {
			component = new JTextField(50);
		}
		
		return(component);
	}
	
	/**
	 * Get the tip text for the indicated column from the entry class.
	 *
	 * @param column the column number to get the tip text for
	 */
	public final String getColumnTip(int column) {
		String tip = null;

		try {
			// Looks for a static getColumnTip(int) declared on the entry class itself. Any lookup
			// or invoke failure returns null and prints the stack trace.
			Method getTip = tableClass.getDeclaredMethod("getColumnTip",
				new Class[]{int.class});
			tip = (String)getTip.invoke(tableClass, new Object[]{new Integer(column)});
		}
		catch (Exception e) {
			tip = null;
			e.printStackTrace();
		}
		
		return(tip);
	}

	/**
	 * Get the number of rows in the table.
	 *
	 * @return the number of rows in the table
	 */
	public int getRowCount() {
	    return entries.size();
	}

	/**
	 * Get the value of a cell in the table.
	 *
	 * @param row the row of the cell to retrieve
	 * @param column the column of the cell to retrieve
	 * @return the value of the cell retrieved
	 */
	public Object getValueAt(int row, int column) {
		return ((BaseEntry)entries.get(row)).getValue(column);
	}

	/**
	 * Get the class of data in the given column.
	 * 
	 * @param column The column whose class you seek
	 * @return The class of data in the column
	 */
	public Class getColumnClass(int column) {
		// Every column reports the runtime class of the value in row 0; an empty book has no row 0,
		// so it reports the default class.
		return(entries.isEmpty() ? super.getColumnClass(column) : getValueAt(0, column).getClass());
	}

	/**
	 * Make this table model mutable.  Attempts to set values while
	 * this is not set will fail.
	 */
	public final void makeMutable() {
		mutable = true;
	}

	/**
	 * Set the loading state of this table model.
	 */
	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Gets the modified status of this table model.
	 *
	 * @return true if this table model has changed since it was loaded
	 */
	public final boolean isModified() {
		return(modified);
	}

		/**
	 * Insert a new entry in the table at the position specified by the given
	 * row.  If table is mutable and successful a notice is sent to all
	 * listeners that the row was added so the display can be updated.
	 *
	 * @param row the row number at which to insert the new entry
	 * @return the row number where the entry was added, or -1 if not mutable or
	 *         if the new row could not be added
	 */
	public final int insertEntry(int row) {
		int newRow;

		if (!mutable) {
			System.err.println("Cannot insert - table model not mutable.");
			newRow = -1;
		} 
		else {
			try {
				// Needs a public no-argument constructor. Both shown entry constructors of that
				// kind produce a blank entry marked new.
				BaseEntry entry = (BaseEntry)tableClass.newInstance();
				
				// A row of -1 appends the entry at the end of the list.
				if (row == -1) {
					entries.add(entry);
				} else { 
					entries.add(row, entry);
				}
				newRow = entries.indexOf(entry);

				// Listeners are told about the row, and the model is flagged modified, only when
				// the entry is found in the list.
				if (-1 != newRow) {
					modified = true;
					fireTableRowsInserted(newRow, newRow);
				}
			}
			catch (Exception e) {
				newRow = -1;
				e.printStackTrace();
			}
		}
		
		return(newRow);
	}

	/**
	 * Decrypts the file and loads its entries into the table model.
	 * 
	 * @param passphrase passphrase for decrypting the file
	 * @return true if the file was loaded successfully or there was no file
	 */
	public final boolean loadEntries(char[] passphrase) {
		// Loading appends parsed entries to the list, so it must start empty and crypter must be
		// set. These assertions are checked only when assertions are enabled.
		assert crypter != null;
		assert this.entries.size() == 0;

		File primaryFile = new File(fileName);
		// For example, "book.dat" has the backup "book.dat.backup".
		File backupFile = new File(fileName+".backup");

		// Look for primary file - if it isn't there, look for backup
		boolean loaded = false;
		if (!primaryFile.exists()) {
			if (!backupFile.exists()) {
				// No data to load - return with empty list
				loaded = true;
				return(loaded);
			}
			else {
				// When only the backup exists, it becomes the primary file before decrypting. The
				// rename result is not checked.
				backupFile.renameTo(primaryFile);
			}
		}
		
		// Report a zero-length passphrase and don't try to decrypt the file.
		if (0 == passphrase.length) {
			// This happens after any backup rename above, so the rename stands even though nothing
			// is loaded.
			System.err.println("Zero-length passphrase.");
			loaded = false;
		}
		else {
			try {
				// Open a pair of pipes to the XmlReaderThread - plain text passed
				// to piped output will be presented as an input to be parsed
				// by the XML reader
				PipedOutputStream decryptedOut = new PipedOutputStream();
				PipedInputStream decryptedIn = new PipedInputStream(decryptedOut);
				InputStreamReader decryptedReader = new InputStreamReader(decryptedIn);
				BufferedReader decryptedBufReader = new BufferedReader(decryptedReader);
				XmlReaderThread readerThread = new XmlReaderThread(this, decryptedBufReader);
			
				// Decrypt the XML data from the file and write it to the
				// output stream consumed by the parser.
				if (crypter.decrypt(passphrase, new FileInputStream(fileName),
					decryptedOut)) {
					// Wait for the reader thread to terminate then see if parsing
					// was successful.
					readerThread.join();
					// The parse result is read only after join(), so the list is complete at this
					// point. If decryption fails, loaded stays false.
					loaded = readerThread.isParsed();
				}

				// The limit is checked after the whole file has been parsed. When it is exceeded,
				// the list is emptied so that no partial book is shown.
				if (entries.size() > entryLimit) {
					System.err.println("Cannot load - privacy book limit exceeded.");
					System.err.println("You will need to either manually delete some entries ");
					System.err.println("or get a license that allows more entries.");
					entries.clear();
					loaded = false;
				}
			}
			catch (IOException e) {
				// On an I/O or interrupt failure, loaded stays false.
				e.printStackTrace();
			}
			catch (InterruptedException ie) {
				ie.printStackTrace();
			}

		}
		
		return(loaded);
	}

	/**
	 * Set the value of a cell in the table.
	 *
	 * @param value the value to give the indicated cell
	 * @param row the row of the cell to be set
	 * @param column the column of the cell to be set.
	 */
	public void setValueAt(Object value, int row, int column) {
		if (!mutable) {
			System.err.println("Cannot set value - table model not mutable.");
			return;
		}

		// A row outside the list throws IndexOutOfBoundsException here instead of giving null.
		BaseEntry entry = (BaseEntry)entries.get(row);
		if (entry != null ) {
			// Prevent table changed notes from being sent if there is no change
			String originalVal = entry.getValue(column);
			String newVal = (String)value;
			
			// When the text is unchanged, neither the modified flag nor any listener is touched.
			if (originalVal.equals(newVal)) { 
				return;
			}

			// Save new value in entry and notify all listeners of the change
			entry.setValue(column, newVal);
			modified = true;

			fireTableCellUpdated(row, column);
		}
	}

	/**
	 * Toggle the deletion mark of the entry at the specified row.  The row
	 * is not removed from the list.  If table is mutable a notice is sent
	 * to all listeners that the row was updated so the display can be updated.
	 *
	 * @param row the row the entry at which is to be toggled
	 * @return true if the deletion mark of the entry was toggled.
	 */
	public final boolean deleteEntry(int row) {
		boolean success = false;

		if (!mutable) {
			System.err.println("Cannot delete - table model not mutable.");
		}
		else if (-1 != row) {
			BaseEntry entry = (BaseEntry)entries.get(row);
			// Deletion only toggles a mark, so a second call restores the entry. Marked entries
			// stay in the list and are left out of the count in save().
			entry.toggleMarked();
			success = true;
			modified = true;

			fireTableRowsUpdated(row, row);
		}
		
		return(success);
	}

	/**
	 * Returns true if the entry is marked for deletion.  Pre-verification
	 * is not performed to see if the row number is valid.  A row of -1
	 * is ignored.
	 * 
	 * @param row the row for the entry to check
	 * @return true if the entry on the row is marked for deletion
	 */
	public final boolean isEntryMarked(int row) {
		boolean result = false;

		if (-1 != row) {
			BaseEntry entry = (BaseEntry)entries.get(row);
			result = entry.isMarked();
		}
		
		return(result);
	}

	/**
	 * Returns true if the entry is newly added.  Pre-verification
	 * is not performed to see if the row number is valid.  A row of -1
	 * is ignored.
	 * 
	 * @param row the row for the entry to check
	 * @return true if the entry on the row is newly added
	 */
	public final boolean isEntryNew(int row) {
		boolean result = false;

		if (-1 != row) {
			BaseEntry entry = (BaseEntry)entries.get(row);
			result = entry.isNew();
		}
		
		return(result);
	}

	/**
	 * Remove the indicated row if the entry is newly added and empty.
	 * Pre-verification is not performed to see if the row number is
	 * valid.  A row of -1 is ignored.
	 * 
	 * @param row the row for the entry to check
	 */
	public final void removeNewEntry(int row) {
		if (-1 != row) {
			BaseEntry entry = (BaseEntry)entries.get(row);
			if (entry.isNew() && entry.isBlank()) {
				// Only an entry that is both new and blank is removed. Notes are ignored by
				// isBlank, so an entry holding only notes is removed too.
				entries.remove(row);
				fireTableRowsDeleted(row, row);
			}
		}
	}

	/**
	 * Write the entries to the file as an encrypted XML document.
	 * 
	 * @return true if the XML file was written and encrypted properly
	 */
	public final boolean save() {
		boolean saved = false;

		if (!mutable) { 
			System.err.println("Cannot save - table model not mutable.");
		}
		else {
			// When the model is unchanged, save reports success without touching the file.
			if (!modified) {
				// Nothing changed, so nothing written
				saved = true; 
			}
			else {
				// Count entries not marked for deletion
				int unmarkedCount = 0;
				Iterator itr = entries.iterator();
				while (itr.hasNext()) {
					BaseEntry tmpEntry = (BaseEntry)itr.next();
					if (!tmpEntry.isMarked()) {
						unmarkedCount += 1;
					}
				}

				if (unmarkedCount > entryLimit) {
					System.err.println("Cannot save - privacy book limit exceeded.");
					System.err.println("You will need to either delete some entries ");
					System.err.println("or get a license that allows more entries.");
				}
				else {
					try {
						// Pipe plaintext XML to the encrypter
						PipedInputStream is = new PipedInputStream();
						PipedOutputStream os = new PipedOutputStream(is);
						// Writer auto-flush enabled.
						PrintWriter xmlWriter = new PrintWriter(os, true);
						
						
						// Save the old file to a backup so if writing or encryption fail,
						// We still have the old data to recover from
						File primaryFile = new File(fileName);
						File backupFile = new File(fileName+".backup");
						
						// The primary file is moved aside before new FileOutputStream() truncates
						// it. Any old backup is deleted first so the rename has no existing
						// target.
						if (primaryFile.exists()) {
							backupFile.delete();
							primaryFile.renameTo(backupFile);
						}
						
						// Write plaintext XML entries to the pipe.
						XmlWriterThread writerThread = new XmlWriterThread(this, xmlWriter);

						// Encrypt the piped XML into the file
						if (crypter.encryptToSelf(is, new FileOutputStream(fileName))) {
							saved = true;
						}
						else {
							// Encryption failed - restore backup file
							// The file left by the failed encryption is deleted so the backup can be
							// renamed back.
							if (backupFile.exists()) {
								if (!primaryFile.exists() || primaryFile.delete()) {
									backupFile.renameTo(primaryFile);
								}
							}
							// Tell all views the table has been entirely changed
							modified = true;
							fireTableDataChanged();
							System.err.println("Privacy book fails to be encrypted.");
						}
					}
					catch (IOException e) {
						// On an IOException, saved stays false.
						e.printStackTrace();
					}
				}
			}
		}

		return(saved);
	}

	/**
	 * Create a DefaultTableCellRenderer for this EntryTableModel.
	 *
	 * @return the DefaultTableCellRenderer suitable for this table
	 */
	final DefaultTableCellRenderer createCellRenderer() {
		EntryCellRenderer renderer = new EntryCellRenderer(this);
		return(renderer);
	}
}
