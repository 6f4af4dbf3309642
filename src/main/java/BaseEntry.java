import java.io.PrintWriter;

/**
 * BaseEntry is a base class for entry objects maintained by EntryTableModel.
 * These include AddressEntry, CryptoBookEntry and PasswordEntry objects.
 * Every entry tracks its state as being new, marked for deletion, or
 * modified and requires certain features such as serialization to XML.
 */
abstract class BaseEntry implements Comparable {

	/** The state of the entry (new, modified, old). */
	private EntryState state;

	/** True if the user has marked the entry for deletion. */
	private boolean marked;

	/**
 	 * Get a flag indicating if the entry is newly added.
 	 *
 	 * @return true if the entry is new
 	 */
	public final boolean isNew () {
		boolean isnew = false;
		
		// state is null until a subclass calls markNew() or markOld(). Both shown subclasses do so
		// in every constructor.
		if (state == EntryState.NEW) {
			isnew = true;
		}

		return(isnew);
	}

	/**
	 * Returns the value of the flag for the entry delete status.
	 * 
	 * @return true if the entry has been marked for deletion
	 */
	public final boolean isMarked() {
		return(marked);
	}

	/**
 	 * Get a flag indicating if the entry is flagged as modified.
 	 *
 	 * @return true if the entry has been modified
 	 */
	public final boolean isModified() {
		boolean ismod = false;

		if (state == EntryState.MODIFIED) {
			ismod = true;
		}
		
		return(ismod);
	}

	/**
	 * Toggle the delete value of the flag for an entry.
	 */
	public final void toggleMarked() {
		// marked starts false, so the first toggle marks the entry for deletion.
		marked = !marked;
	}

	/**
 	 * Mark the entry as being old, neither new nor modified.
 	 */
	public final void markOld() {
		state = EntryState.OLD;
	}

	/**
	 * Sets the state to signal that the entry is new.
	 */
	protected final void markNew() {
		state = EntryState.NEW;
	}

	/**
	 * Sets the state to signal that the entry is modified.
	 */
	protected final void markModified() {
		state = EntryState.MODIFIED;
	}

	/**
	 * Returns the value of the attribute indicated by parameter column.
	 * Incorrect values are silently ignored, returning an empty string.
	 *
	 * @param column the attribute to return a value for
	 * @return the value of the attribute indicated by column
	 */
	public abstract String getValue(int column);
	
	/**
	 * Returns true if all fields are empty.
	 * 
	 * @return true if this entry's data is all empty strings
	 */
	public abstract boolean isBlank();

	/**
	 * Escape special characters (ampersands, angle brackets, quotes) 
	 * in the object fields before writing it as XML.
	 *
	 * @param value the String object to be escaped before being written
	 * 			   to the XML file
	 * @return the input string with special characters escaped
	 */
	protected static String escapeXml(String value) {
		// Replace special characters with their XML entities
		String amp = "&amp;";
		String lt = "&lt;";
		String gt = "&gt;";
		String quot = "&quot;";
		String apos = "&apos;";
	
		String escapedStr = value;

		// "&" must be replaced first. Otherwise the ampersands in later entities would be escaped
		// again: "<" would become "&lt;" and then "&amp;lt;".
		escapedStr = escapedStr.replaceAll("&", amp);
		// None of these characters has a special meaning in replaceAll's regex or replacement
		// syntax, so each one is replaced literally.
		escapedStr = escapedStr.replaceAll("<", lt);
		escapedStr = escapedStr.replaceAll(">", gt);
		escapedStr = escapedStr.replaceAll("\"", quot);
		escapedStr = escapedStr.replaceAll("'", apos);

		return(escapedStr);
	}

	/**
 	 * Write an XML representation of the object to the given stream.
 	 *
 	 * @param out the output stream to write the XML representation to
 	 */
	public abstract void writeXml(PrintWriter out);

	/**
	 * Sets the value of the attribute of this BaseEntry indicated by
	 * the column input parameter.  Incorrect values are silently ignored.
	 *
	 * @param column the attribute to set a value for
	 * @param value the value to apply to the attribute indicated by column
	 */
	public abstract void setValue(int column, String value);
}
