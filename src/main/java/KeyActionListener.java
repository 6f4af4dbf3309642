import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the passphrase timer: clears the cached passphrase once the
 * cache period has run out.
 */
final class KeyActionListener implements ActionListener {
	/** The application holding the cached passphrase. */
	private MyPrivacyKey owner;

	/**
	 * Creates a new instance of KeyActionListener.
	 *
	 * @param owner the application holding the cached passphrase
	 */
	KeyActionListener(MyPrivacyKey owner) {
		this.owner = owner;
	}

	/**
	 * Clears the cached passphrase.
	 *
	 * @param event the timer event
	 */
	public final void actionPerformed(ActionEvent event) {
		owner.clearPassphrase();
	}
}
