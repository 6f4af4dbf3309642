import java.io.PrintWriter;
import java.util.List;

/**
 * CryptoBookEntry objects describe a piece of private text kept encrypted
 * in its own data file: its date, subject, the contact whose key it is
 * encrypted to (empty for the user's own key), the data file and notes.
**/

class CryptoBookEntry extends BaseEntry
{
	/** The version of XML crypto book format, as last read or to be written. */
	static String version = "1.0";

	/** the list of column names. */
	private static String[] COLUMN_NAMES = new String[]{"Date", "Subject", "Contact",
		"File", "Notes"};

	/** The XML prolog (first few lines of XML output) for crypto book files. */
	private static String[] XML_PROLOG = new String[] {
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
		"<!DOCTYPE cryptobook [",
		"    <!ELEMENT cryptobook (entry*)>",
		"    <!ATTLIST cryptobook",
		"        version     CDATA   #REQUIRED>",
		"    <!ELEMENT entry (date, subject, contact, file, notes?)>",
		"    <!ELEMENT date (#PCDATA)>",
		"    <!ELEMENT subject (#PCDATA)>",
		"    <!ELEMENT contact (#PCDATA)>",
		"    <!ELEMENT file (#PCDATA)>",
		"    <!ELEMENT notes (#PCDATA)>",
		"]>"
	};

	/** The date of the entry. */
	private String date;

	/** What the text is about. */
	private String subject;

	/** The user ID of the key the data file is encrypted to; empty for the user's own. */
	private String contact;

	/** The name of the encrypted data file in the privacy data directory. */
	private String file;

	/** Miscellaneous notes pertinent to the entry. */
	private String notes;

	/**
	 * Creates a new instance of CryptoBookEntry that is blank and marked
	 * as a new entry to be added.
	 */
	public CryptoBookEntry() {
		date = "";
		subject = "";
		contact = "";
		file = "";
		notes = "";
		markNew();
	}

	/**
	 * Creates a new instance of CryptoBookEntry initialized to the values that
	 * were passed in.  The object is marked as an old entry, neither new
	 * nor modified.
	 *
	 * @param date the value to assign to date
	 * @param file the value to assign to file
	 * @param subject the value to assign to subject
	 * @param contact the value to assign to contact
	 * @param notes the value to assign to notes
	 */
	public CryptoBookEntry(String date, String file, String subject,
		String contact, String notes) {
		this.date = date;
		this.file = file;
		this.subject = subject;
		this.contact = contact;
		this.notes = notes;
		markOld();
	}

	/**
	 * Tells the caller what names to assign each table column when
	 * a table is created holding crypto book entries.  Called
	 * via reflection by EntryTableModel.
	 *
	 * @return an array of column name strings
	 */
	public static String[] getTableColumnNames() {
		return(COLUMN_NAMES);
	}

	/**
 	 * Returns the value of the attribute of this CryptoBookEntry indicated by
 	 * the column input parameter.  Incorrect values are silently ignored,
 	 * returning an empty string.
 	 *
 	 * @param column the attribute to return a value for
 	 * @return the value of the attribute indicated by column
 	 */
	public final String getValue(int column) {
		String value;

		switch (column) {
			case 0: value = date; break;
			case 1: value = subject; break;
			case 2: value = contact; break;
			case 3: value = file; break;
			case 4: value = notes; break;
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
		return("<cryptobook version=\"" + version + "\">");
	}

	/**
	 * Get the closing tag for XML serialization of table contents.
	 *
	 * @return the close tag for the XML document
	 */
	public static String getTableXMLCloseTag() {
		return("</cryptobook>");
	}

	/**
	 * Get a ContentHandler derivative that can extract the data members
	 * from CryptoBookEntry objects that have been reflected as XML documents.
	 *
	 * @param list the list where parsed entries are stored
	 * @return the content handler for parsing this entry type
	 */
	public static org.xml.sax.helpers.DefaultHandler getXMLParser(List list) {
		org.xml.sax.helpers.DefaultHandler xmlHandler =
			new BookXmlHandler(list);
		return(xmlHandler);
	}

	/**
 	 * Write an XML representation of the CryptoBookEntry to the given stream.
 	 *
 	 * @param out the output stream to write the XML representation to
 	 */
	public final void writeXml(PrintWriter out) {
		out.println ("    <entry>");
		out.println ("        <date>" + escapeXml(date) + "</date>");
		out.println ("        <subject>" + escapeXml(subject) + "</subject>");
		out.println ("        <contact>" + escapeXml(contact) + "</contact>");
		out.println ("        <file>" + escapeXml(file) + "</file>");
		out.println ("        <notes>" + escapeXml(notes) + "</notes>");
		out.println ("    </entry>");
	}

	/**
	 * Sets the value of the attribute of this CryptoBookEntry indicated by
	 * the column input parameter.  Incorrect values are silently ignored.
	 *
	 * @param column the attribute to set a value for
	 * @param value the value to apply to the attribute indicated by column
	 */
	public final void setValue(int column, String value) {
		switch (column) {
			case 0: date = value; break;
			case 1: subject = value; break;
			case 2: contact = value; break;
			case 3: file = value; break;
			case 4: notes = value; break;
			default: assert false;
		}

		if (!isNew()) {
			markModified();
		}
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

		if (date.length() == 0 && subject.length() == 0
		&& contact.length() == 0 && file.length() == 0) {
			result = true;
		}

		return(result);
	}

	/**
	 * Compares this object with the specified object for order, by date.
	 *
	 * @param obj the Object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object is less
	 * than, equal to, or greater than the specified object
	 */
	public int compareTo(Object obj) {
		return(this.date.compareTo(((CryptoBookEntry)obj).date));
	}
}
