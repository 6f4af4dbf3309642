import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Allows the user to change basic system settings such as cache timeout
 * values.
**/
public final class ConfigDialog extends JDialog implements ActionListener {
	private Properties settings;
	private JTabbedPane tabs;
	private JButton okButton;
	private JButton cancelButton;
	
	private JTextField cachePeriodField;
	private JCheckBox showSensitiveCheckBox;

	private ConfigDialog(JFrame parentFrame, String title,
		Properties settings)
	{
		// The dialog is modal, so setVisible(true) in showDialog blocks until dispose() is called.
		super(parentFrame, title, true);
		// The dialog keeps the caller's Properties object itself, so OK edits that object in
		// place.
		this.settings = settings;

		// Put a panel in the dialog with a margin around it and some space
		// between it and the buttons
		JPanel insidePanel = new JPanel(new BorderLayout());
		insidePanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 5));
		add(insidePanel, "Center");
		
		// Put a tabbed pane on the inside panel
		tabs = new JTabbedPane();
		insidePanel.add(tabs, "Center");
		
		// Put options on a general panel in the first tab
		JPanel topPanel = new JPanel();

		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		cachePeriodField = new JTextField(3);
		// The field is empty when the property is absent.
		cachePeriodField.setText(settings.getProperty("PassphraseCachePeriod",""));
		namePanel.add(new JLabel("Passphrase Cache Period:"));
		namePanel.add(cachePeriodField);
		namePanel.add(new JLabel("seconds"));
		topPanel.add(namePanel);

		showSensitiveCheckBox = new JCheckBox("Show Sensitive Info In Tables");
		// Any value other than "true", ignoring case, leaves the box unchecked.
		showSensitiveCheckBox.setSelected(Boolean.valueOf(settings.getProperty("ShowSensitiveInfo", "false")));
		topPanel.add(showSensitiveCheckBox);
		
		tabs.add("General", topPanel);

		// Put the buttons on a bottom panel under the tabbed pane
		JPanel bottomPanel = new JPanel();
		insidePanel.add(bottomPanel, "South");
		
		okButton = new JButton ("OK");
		bottomPanel.add(okButton);
		cancelButton = new JButton ("Cancel");
		bottomPanel.add(cancelButton);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	/**
	 * Receives action events from OK and Cancel push buttons and set the
	 * contents of the config Properties accordingly.  OK causes the values
	 * entered to be saved, Cancel causes the config Properties to be
	 * nullified.
	 * 
	 * @param ae the ActionEvent forwarded by the GUI
	 */
	public final void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		
		if (source == okButton) {
			String cachePeriod = cachePeriodField.getText().trim();
			// A blank entry removes the key instead of storing an empty string.
			if (cachePeriod.equals("")) {
				settings.remove("PassphraseCachePeriod");
			}
			else {
				settings.setProperty("PassphraseCachePeriod", cachePeriod);
			}
			// Stored as "true" or "false", which the constructor reads back with Boolean.valueOf.
			settings.setProperty("ShowSensitiveInfo",
				String.valueOf(showSensitiveCheckBox.isSelected()));
		}
		else {
			// Only a Cancel press nulls the settings. Closing the window without a button returns
			// the original Properties unedited.
			settings = null;
		}
		dispose();
	}
	
	/**
	 * Centers the dialog before launching it as opposed to popping it up at
	 * the top corner of the screen.
	 * 
	 * @param visible true to make the dialog visible
	 */
	public final void setVisible(boolean visible) {
		if (visible) {
			// For example, a frame at x=100 with width 800 and a dialog of width 300 gives x = 100
			// + (800 - 300) / 2 = 350.
			Rectangle frameBounds = this.getParent().getBounds();
			Rectangle dialogBounds = getBounds();
			setLocation(frameBounds.x + (frameBounds.width - dialogBounds.width) / 2,
				frameBounds.y + (frameBounds.height - dialogBounds.height) / 2);
		}
		super.setVisible(visible);
	}

	/**
	 * Shows the dialog and lets the user edit the configuration settings.
	 * 
	 * @param parentFrame the main user interface that is acting as the parent
	 *                    for this dialog
	 * @param settings the Properties object that maintains the system configuration
	 *                 settings that are edited by this dialog
	 * @return the configuration settings that were modified through the dialog's
	 *         user interface or null if the user clicked Cancel
	 */
	public static Properties showDialog(JFrame parentFrame, Properties settings) {
		Properties returnVal = null;
		String tabTitle = null;
		
		// Create dialog and select tab if flag given
		ConfigDialog dialog = new ConfigDialog(parentFrame, "MyPrivacyKey Config Dialog", settings);
		if (null != tabTitle) {
			dialog.tabs.setSelectedIndex(dialog.tabs.indexOfTab(tabTitle));
		}
		
		// Pop it up and wait for it to go down
		dialog.pack();
		dialog.setVisible(true);
		
		// Return the config Properties object
		returnVal = dialog.settings;
		return(returnVal);
	}
}
