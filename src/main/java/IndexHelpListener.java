import javax.help.HelpBroker;

/**
 * Listener of Help &gt; Index: opens the help window on its index.
 */
final class IndexHelpListener extends ContentsHelpListener {
	/**
	 * Creates a new instance of IndexHelpListener.
	 *
	 * @param owner the main window the help belongs to
	 * @param broker the broker that shows the help window
	 */
	IndexHelpListener(MyPrivacyKey owner, HelpBroker broker) {
		super(owner, broker, "Index");
	}
}
