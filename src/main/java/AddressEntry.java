import java.io.PrintWriter;
import java.util.List;

/**
 * AddressEntry objects contain all data related to a given user's name, phone
 * numbers, e-mail address, and postal addresses.
**/

class AddressEntry extends BaseEntry
{
	/** The version of XML address book format created by this version of the program. */
	static String VERSION = "1.0";

	/** the list of column names. */
	private static String[] COLUMN_NAMES = new String[]{"Name", "Phones", "E-mails",
		"Address", "Notes"};
	
	/** The array of tip text strings for each column. */
	private static String[] COLUMN_TIPS = new String[] {
		"Name (Last, First, Middle)", "Phones (Work, Cell, Home, etc.)",
		"E-mails (Work, Private, etc.)", "Address", "Notes"
	};	

	/** The XML prolog (first few lines of XML output) for address book files. */
	private static String[] XML_PROLOG = new String[] {
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
		"<!DOCTYPE addrbook [",
		"    <!ELEMENT addrbook (entry*)>",
		"    <!ATTLIST addrbook",
		"        version     CDATA   #REQUIRED>",
		"    <!ELEMENT entry (name, phones, emails, address, notes?)>",
		"    <!ELEMENT name (#PCDATA)>",
		"    <!ELEMENT phones (#PCDATA)>",
		"    <!ELEMENT emails (#PCDATA)>",
		"    <!ELEMENT address (#PCDATA)>",
		"    <!ELEMENT notes (#PCDATA)>",
		"]>"
	};

	/** The name of the person or company. */
	private String name;

	/** The telephone number of the person or company. */
	private String phones;

	/** The e-mail address of the person or company. */
	private String emails;

	/** The postal address of the person or company. */
	private String address;

	/** Miscellaneous notes pertinent to the person or company. */
	private String notes;

	/**
	 * Creates a new instance of AddressEntry that is blank and marked
	 * as a new entry to be added.
	 */
	public AddressEntry() {
		// Every field starts as a non-null empty string, so isBlank() and compareTo() can call
		// String methods on it.
		name = "";
		phones = "";
		emails = "";
		address = "";
		notes = "";
		markNew();
	}

	/**
	 * Creates a new instance of AddressEntry initialized to the values that
	 * were passed in.  The object is marked as an old entry, neither new
	 * nor modified.
	 *
	 * @param name the value to assign to name
	 * @param phones the value to assign to phones
	 * @param emails the value to assign to emails
	 * @param address the value to assign to address
	 * @param notes the value to assign to notes
	 */
	public AddressEntry(String name, String phones, String emails,
		String address, String notes) {
		// Values are stored as given. A null name, phones, emails or address makes isBlank()
		// throw, and a null name also makes compareTo() throw.
		this.name = name;
		this.phones = phones;
		this.emails = emails;
		this.address = address;
		this.notes = notes;
		// Entries built from file data start as OLD, so only later edits flag them as modified.
		markOld();
	}
	
	/**
	 * Tells the caller what names to assign each table column when
	 * a table is.created holding address book entries.  Called
	 * via reflection by EntryTableModel.
	 *
	 * @return an array of column name strings
	 */
	public static String[] getTableColumnNames() {
		// Returns the shared static array itself, so a caller that changes it changes the headers
		// for every address table.
		return(COLUMN_NAMES);
	}

	/**
 	 * Returns the value of the attribute of this AddressEntry indicated by
 	 * the column input parameter.  Incorrect values are silently ignored,
 	 * returning an empty string.
 	 *
 	 * @param column the attribute to return a value for
 	 * @return the value of the attribute indicated by column
 	 */
	public final String getValue(int column) {
		String value;

		// Case numbers must match the order of COLUMN_NAMES: 0 is "Name" and 4 is "Notes".
		switch (column) {
			case 0: value = name; break;
			case 1: value = phones; break;
			case 2: value = emails; break;
			case 3: value = address; break;
			case 4: value = notes; break;
			// An out-of-range column gives "" and fails the assertion only when assertions are
			// enabled.
			default: value = ""; assert false;
		}

		return(value);
	}

	/**
	 * Get the tip text of a column.  Called via reflection by EntryTableModel.
	 *
	 * @param column the column to get the tip text for
	 * @return the tip text of the column
	 */
	public static String getColumnTip(int column) {
		return(COLUMN_TIPS[column]);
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
		// With VERSION "1.0" this gives <addrbook version="1.0">.
		return("<addrbook version=\"" + VERSION + "\">");
	}

	/**
	 * Get the closing tag for XML serialization of table contents.
	 *
	 * @return the close tag for the XML document
	 */
	public static String getTableXMLCloseTag() {
		return("</addrbook>");
	}

	/**
	 * Get a ContentHandler derivative that can extract the data members
	 * from AddressEntry objects that have been reflected as XML documents.
	 *
	 * @param list the list where parsed entries are stored
	 * @return the content handler for parsing this entry type
	 */
	public static org.xml.sax.helpers.DefaultHandler getXMLParser(List list) {
		org.xml.sax.helpers.DefaultHandler xmlHandler =
			new AddrBookXmlHandler(list);
		return(xmlHandler);
	}
	
	/**
 	 * Write an XML representation of the AddressEntry to the given stream.
 	 *
 	 * @param out the output stream to write the XML representation to
 	 */
	public final void writeXml(PrintWriter out) {
		// Elements are written in the order the prolog's DTD requires: name, phones, emails,
		// address, notes. Every field is escaped before it is written.
		out.println ("    <entry>");
		out.println ("        <name>" + escapeXml(name) + "</name>");
		out.println ("        <phones>" + escapeXml(phones) + "</phones>");
		out.println ("        <emails>" + escapeXml(emails) + "</emails>");
		out.println ("        <address>" + escapeXml(address) + "</address>");
		out.println ("        <notes>" + escapeXml(notes) + "</notes>");
		out.println ("    </entry>");
	}

	/**
	 * Sets the value of the attribute of this AddressEntry indicated by
	 * the column input parameter.  Incorrect values are silently ignored.
	 *
	 * @param column the attribute to set a value for
	 * @param value the value to apply to the attribute indicated by column
	 */
	public final void setValue(int column, String value) {
		switch (column) {
			case 0: name = value; break;
			case 1: phones = value; break;
			case 2: emails = value; break;
			case 3: address = value; break;
			case 4: notes = value; break;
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
		if (name.length() == 0 && phones.length() == 0
		&& emails.length() == 0 && address.length() == 0) {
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
		// Entries are ordered by name alone, using case-sensitive String.compareTo. A
		// non-AddressEntry argument throws ClassCastException.
		return(this.name.compareTo(((AddressEntry)obj).name));
	}
}
