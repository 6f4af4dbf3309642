import java.io.PrintWriter;
import java.util.List;

/**
 * PasswordEntry objects contain all data related to a given user's name on a
 * particular system for accessing a particular service provider.  This
 * includes PIN number, Password, and miscellaneous notes.
**/

class PasswordEntry extends BaseEntry
{
	/** The version of XML passwordbook format created by this version of the program. */
	static String VERSION = "1.0";

	/** the list of column names. */
	private static String[] COLUMN_NAMES = new String[]{"Service Provider", "User ID", "PIN",
		"Password", "Notes"};
		
	/** The XML prolog (first few lines of XML output) for password passwordbook files. */
	private static String[] XML_PROLOG = new String[] {
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
		"<!DOCTYPE pwdbook [",
		"    <!ELEMENT pwdbook (entry*)>",
		"    <!ATTLIST pwdbook",
		"        version     CDATA   #REQUIRED>",
		"    <!ELEMENT entry (service, uid, pin, password, notes?)>",
		"    <!ELEMENT service (#PCDATA)>",
		"    <!ELEMENT uid (#PCDATA)>",
		"    <!ELEMENT pin (#PCDATA)>",
		"    <!ELEMENT password (#PCDATA)>",
		"    <!ELEMENT notes (#PCDATA)>",
		"]>"
	};

	/** the name of the service provider (web site, bank, etc). */
	private String serviceProvider;

	/** the user id (account name, account number, etc). */
	private String userId;

	/** the PIN number in case one is needed. */
	private String pin;

	/** the password. */
	private String password;

	/** Miscellaneous notes pertinent to the account, service, provider, etc. */
	private String notes;


	/**
	 * Creates a new instance of PasswordEntry that is blank and marked
	 * as a new entry to be added.
	 */
	public PasswordEntry() {
		// Every field starts as a non-null empty string, so isBlank() and compareTo() can call
		// String methods on it.
		serviceProvider = "";
		userId = "";
		pin = "";
		password = "";
		notes = "";
		markNew();
	}
	

	/**
	 * Creates a new instance of PasswordEntry initialized to the
	 * values that were passed in.  The object is marked as an old
	 * entry, neither new nor modified.
	 *
	 * @param serviceProvider the value to assign serviceProvider
	 * @param userId the value to assign userId
	 * @param pin the value to assign pin
	 * @param password the value to assign password
	 * @param notes the value to assign notes
	 */
	public PasswordEntry(String serviceProvider, String userId, String pin,
		String password, String notes) {
		// Values are stored as given. A null serviceProvider, userId, pin or password makes
		// isBlank() throw, and a null serviceProvider also makes compareTo() throw.
		this.serviceProvider = serviceProvider;
		this.userId = userId;
		this.pin = pin;
		this.password = password;
		this.notes = notes;
		// Entries built from file data start as OLD, so only later edits flag them as modified.
		markOld();
	}

	/**
	 * Tells the caller what names to assign each table column when
	 * a table is.created holding password book entries.  Called
	 * via reflection by EntryTableModel.
	 *
	 * @return an array of column name strings
	 */
	public static String[] getTableColumnNames() {
		// Returns the shared static array itself, so a caller that changes it changes the headers
		// for every password table.
		return(COLUMN_NAMES);
	}

	/**
 	 * Returns the value of the attribute of this PasswordEntry indicated by
 	 * the column input parameter.  Incorrect values are silently ignored,
 	 * returning an empty string.
 	 *
 	 * @param column the attribute to return a value for
 	 * @return the value of the attribute indicated by column
 	 */
	public final String getValue(int column) {
		String value;
		
		// Case numbers must match the order of COLUMN_NAMES: 0 is "Service Provider" and 4 is
		// "Notes".
		switch (column) {
			case 0: value = serviceProvider; break;
			case 1: value = userId; break;
			case 2: value = pin; break;
			case 3: value = password; break;
			case 4: value = notes; break;
			// An out-of-range column gives "" and fails the assertion only when assertions are
			// enabled.
			default: value = ""; assert false;
		}
		return(value);
	}

	/**
	 * Get the prolog lines that are output first when writing XML.
	 *
	 * @return the XML prolog template
	 */
	public static String[] getTableXMLProlog() {
		return(XML_PROLOG);
	}
	
	/**
	 * Get the opening tag for XML serialization of table contents.
	 *
	 * @return the open tag for the XML document
	 */
	public static String getTableXMLOpenTag() {
		// With VERSION "1.0" this gives <pwdbook version="1.0">.
		return("<pwdbook version=\"" + VERSION + "\">");
	}

	/**
	 * Get the closing tag for XML serialization of table contents.
	 *
	 * @return the close tag for the XML document
	 */
	public static String getTableXMLCloseTag() {
		return("</pwdbook>");
	}

	/**
	 * Get a ContentHandler derivative that can extract the data members
	 * from PasswordEntry objects that have been reflected as XML documents.
	 *
	 * @param list the list where parsed entries are stored
	 * @return the content handler for parsing this entry type
	 */
	public static org.xml.sax.helpers.DefaultHandler getXMLParser(List list) {
		org.xml.sax.helpers.DefaultHandler xmlHandler =
			new PwdBookXmlHandler(list);
		return(xmlHandler);
	}
	
	/**
 	 * Write an XML representation of the PasswordEntry to the given stream.
 	 *
 	 * @param out the output stream to write the XML representation to
 	 */
	public final void writeXml(PrintWriter out) {
		// Elements are written in the order the prolog's DTD requires: service, uid, pin,
		// password, notes. Every field is escaped before it is written.
		out.println ("    <entry>");
		out.println ("        <service>" + escapeXml(serviceProvider) + "</service>");
		out.println ("        <uid>" + escapeXml(userId) + "</uid>");
		out.println ("        <pin>" + escapeXml(pin) + "</pin>");
		out.println ("        <password>" + escapeXml(password) + "</password>");
		out.println ("        <notes>" + escapeXml(notes) + "</notes>");
		out.println ("    </entry>");
	}

	/**
	 * Sets the value of the attribute of this PasswordEntry indicated by
	 * the column input parameter.  Incorrect values are silently ignored.
	 *
	 * @param column the attribute to set a value for
	 * @param value the value to apply to the attribute indicated by column
	 */
	public final void setValue(int column, String value) {
		switch (column) {
			case 0:  serviceProvider = value; break;
			case 1:  userId = value; break;
			case 2:  pin = value; break;
			case 3:  password = value; break;
			case 4:  notes = value; break;
			default: assert false;
		}

		// A new entry stays NEW after edits. Only an OLD or MODIFIED entry becomes MODIFIED.
		if (!isNew()) {
			markModified();
		}
		// Editing an entry clears its deletion mark.
		if (isMarked()) {
			toggleMarked();
		}
	}

	/**
	 * Returns true if all fields other than the notes are empty.
	 * 
	 * @return true if this entry's data is all empty strings
	 */
	public final boolean isBlank() {
		boolean result = false;
		
		// Notes are not checked, so an entry holding only notes counts as blank.
		if (serviceProvider.length() == 0 && userId.length() == 0
		&& pin.length() == 0 && password.length() == 0) {
			result = true;
		}
		
		return(result);
	}

	/**
	 * Compares this object with the specified object for order.  Returns a negative
	 * integer, zero, or a positive integer as this object is less than, equal to, or
	 * greater than the specified object.
	 *
	 * @param obj the Object to be compared.
	 * @returns a negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object
	 */
	public int compareTo(Object obj) {
		// Entries are ordered by service provider alone, using case-sensitive String.compareTo. A
		// non-PasswordEntry argument throws ClassCastException.
		return(this.serviceProvider.compareTo(((PasswordEntry)obj).serviceProvider));
	}
}
