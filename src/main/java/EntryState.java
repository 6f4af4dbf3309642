/**
 * The states of a book entry.
 */
enum EntryState {
	/** Added and never saved. */
	NEW,
	/** Changed since it was loaded or saved. */
	MODIFIED,
	/** Unchanged since it was loaded or saved. */
	OLD
}
