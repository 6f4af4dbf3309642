package app.license;

/**
 * Entry holding a kind and three text values.
 */
public final class Entry {
	/**
	 * All four fields are public and start as zero or null.
	 */
	public int kind;

	public String label;

	public String value;

	public String extra;

    /**
     * Constructor.
     */
    public Entry(){}
}
