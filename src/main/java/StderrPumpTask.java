import java.io.BufferedInputStream;
import java.io.IOException;

import javax.swing.JScrollBar;

/**
 * Pump data from standard errror to the log dialog in a
 * background thread.
 */
final class StderrPumpTask extends BackgroundTask
{
	/** The log dialog that displays the pumped data. */
	private LogDialog owner;

	/**
	 * Creates a new instance of StderrPumpTask.
	 *
	 * @param owner the LogDialog whose error area receives the output
	 */
	StderrPumpTask(LogDialog owner) {
		super();
		this.owner = owner;
	}
	
		/**
	 * Copies data from the error stream into the error JTextArea.
	 * Sleeps 0.5 sec between updates to reduce load and
	 * scrolls to the bottom anytime data has been copied.
	 * 
	 * @return null since the task writes directly to the GUI and never
	 *         needs to deliver any results
	 */
	@Override
	public final Object doInBackground() {
	// errorStream is shared and static. This task is its only reader shown here.
	BufferedInputStream bis = new BufferedInputStream(LogDialog.errorStream);
		try {
			boolean copied = false;
			// The loop ends only through an exception. cancel() interrupts the sleep below, which
			// leads to the "Interrupted." branch.
			while (true)
			{
				// Copy in any data present and note any updates for scroll deferral.
				while (bis.available() > 0)
				{
					// Only bytes already reported by available() are read, so the loop never
					// blocks and always reaches the sleep, where an interrupt is noticed. Each
					// byte becomes one char.
					owner.errorArea.append(String.valueOf((char) bis.read()));
					copied = true;
				}
				if (copied) {
					// Scroll to the bottom but only if we've copied some data.
					copied = false;
					JScrollBar verticalScroll = owner.errorScroll.getVerticalScrollBar();
					// Scrolling happens once per batch rather than once per character.
					verticalScroll.setValue(verticalScroll.getMaximum());
				}
				
				// Take a breather for a brief moment to reduce CPU/GUI loading
				Thread.sleep(500);
			}
		}
		catch (IOException ioe) {
			owner.errorArea.append("IO Exception Received.");
			ioe.printStackTrace();
		}
		catch (InterruptedException ie) {
			owner.errorArea.append("Interrupted.");
		}
		
		return(null);
	}
}
