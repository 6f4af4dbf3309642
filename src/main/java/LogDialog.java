import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the application's output and error logs, filled live by a
 * StdoutPumpTask and a StderrPumpTask.
 */
final class LogDialog extends JDialog {
	/** The output log being shown, read by the StdoutPumpTask. */
	static InputStream infoStream;

	/** The error log being shown, read by the StderrPumpTask. */
	static InputStream errorStream;

	/** Area showing the output log. */
	JTextArea infoArea = new JTextArea();

	/** Scroll pane around the output log area. */
	JScrollPane infoScroll = new JScrollPane(infoArea);

	/** Area showing the error log. */
	JTextArea errorArea = new JTextArea();

	/** Scroll pane around the error log area. */
	JScrollPane errorScroll = new JScrollPane(errorArea);

	/** Task copying the output log into its area. */
	private StdoutPumpTask infoTask;

	/** Task copying the error log into its area. */
	private StderrPumpTask errorTask;

	/**
	 * Creates the dialog and starts the tasks that fill it.
	 *
	 * @param owner the frame owning the dialog, or null
	 */
	private LogDialog(JFrame owner) {
		super(owner, "MyPrivacyKey Logs");
		JPanel panel = new JPanel(new GridLayout(2, 1, 0, 6));
		infoArea.setEditable(false);
		errorArea.setEditable(false);
		infoScroll.setBorder(BorderFactory.createTitledBorder("Output Log"));
		errorScroll.setBorder(BorderFactory.createTitledBorder("Error Log"));
		panel.add(infoScroll);
		panel.add(errorScroll);
		add(panel);
		final InputStream outputLog = infoStream;
		final InputStream errorLog = errorStream;
		setSize(640, 480);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			/**
			 * Stops the tasks and closes the logs once the dialog is gone.
			 *
			 * @param event the window event
			 */
			public void windowClosed(WindowEvent event) {
				infoTask.cancel();
				errorTask.cancel();
				try {
					outputLog.close();
					errorLog.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		});
		infoTask = new StdoutPumpTask(this);
		errorTask = new StderrPumpTask(this);
		infoTask.start();
		errorTask.start();
	}

	/**
	 * Creates a dialog showing the two logs from their start.
	 *
	 * @param owner the frame owning the dialog, or null
	 * @param outputLog the output log to show
	 * @param errorLog the error log to show
	 * @return the new dialog, not yet visible
	 */
	static LogDialog getInstance(JFrame owner, InputStream outputLog, InputStream errorLog) {
		infoStream = outputLog;
		errorStream = errorLog;
		return new LogDialog(owner);
	}
}
