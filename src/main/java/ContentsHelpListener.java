import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;

/**
 * Listener of Help &gt; Contents: opens the help window on its table of
 * contents.  Help &gt; Index and Help &gt; Glossary extend it with their own view.
 */
class ContentsHelpListener implements ActionListener {
	/** The main window the help belongs to. */
	private MyPrivacyKey owner;

	/** The broker that shows the help window. */
	private HelpBroker broker;

	/** The name of the help navigator view to show. */
	private String view;

	/**
	 * Creates a listener that opens the table of contents.
	 *
	 * @param owner the main window the help belongs to
	 * @param broker the broker that shows the help window
	 */
	ContentsHelpListener(MyPrivacyKey owner, HelpBroker broker) {
		this(owner, broker, "TOC");
	}

	/**
	 * Creates a listener that opens the given navigator view.
	 *
	 * @param owner the main window the help belongs to
	 * @param broker the broker that shows the help window
	 * @param view the name of the navigator view in the help set
	 */
	ContentsHelpListener(MyPrivacyKey owner, HelpBroker broker, String view) {
		this.owner = owner;
		this.broker = broker;
		this.view = view;
	}

	/**
	 * Shows the help window on the view, over the main window.
	 *
	 * @param event the menu event
	 */
	public final void actionPerformed(ActionEvent event) {
		broker.setCurrentView(view);
		broker.setLocation(owner.mainFrame.getLocation());
		broker.setDisplayed(true);
	}
}
