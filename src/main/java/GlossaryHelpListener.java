import javax.help.HelpBroker;

/**
 * Listener of Help &gt; Glossary: opens the help window on its glossary.
 */
final class GlossaryHelpListener extends ContentsHelpListener {
	/**
	 * Creates a new instance of GlossaryHelpListener.
	 *
	 * @param owner the main window the help belongs to
	 * @param broker the broker that shows the help window
	 */
	GlossaryHelpListener(MyPrivacyKey owner, HelpBroker broker) {
		super(owner, broker, "Glossary");
	}
}
