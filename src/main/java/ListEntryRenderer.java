import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

import app.license.Entry;

/**
 * Renders the key entries of the key list and of the Encrypt view's key
 * combo: the key ID and the user ID, with the usual selection colours.
 */
final class ListEntryRenderer extends DefaultListCellRenderer {
	/** The list or combo box using this renderer. */
	private JComponent component;

	/**
	 * Creates a new instance of ListEntryRenderer.
	 *
	 * @param owner the main window whose keys are shown (not used)
	 * @param component the list or combo box using this renderer
	 */
	ListEntryRenderer(MyPrivacyKey owner, JComponent component) {
		this.component = component;
	}

	/**
	 * Shows a key entry as its key ID followed by its user ID.
	 *
	 * @param list the list painted
	 * @param value the key entry
	 * @param index the entry's index
	 * @param isSelected true when the entry is selected
	 * @param cellHasFocus true when the entry has the focus
	 * @return the component that paints the entry
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) {
		Object text = value;
		if (value instanceof Entry) {
			Entry key = (Entry) value;
			text = key.label + "  " + key.extra;
		}
		super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		setFont(component.getFont());
		return this;
	}
}
