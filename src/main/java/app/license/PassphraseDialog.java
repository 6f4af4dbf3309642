package app.license;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog asking for a passphrase.
 */
public final class PassphraseDialog {
	/**
	 * Not instantiated: the class holds a static helper only.
	 */
	private PassphraseDialog() {
	}

	/**
	 * Asks for a passphrase in a modal dialog.
	 *
	 * @param owner the frame owning the dialog
	 * @param prompt the text shown beside the passphrase field
	 * @param title the dialog title
	 * @return the characters typed, or null when cancelled
	 */
	public static char[] askPassphrase(JFrame owner, String prompt, String title) {
		JPasswordField field = new JPasswordField(24);
		JPanel panel = new JPanel();
		panel.add(new JLabel(prompt));
		panel.add(field);
		JOptionPane pane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE,
			JOptionPane.OK_CANCEL_OPTION);
		pane.createDialog(owner, title).setVisible(true);
		Object choice = pane.getValue();
		if (choice instanceof Integer && JOptionPane.OK_OPTION == ((Integer) choice).intValue()) {
			return field.getPassword();
		}
		return null;
	}
}
