import javax.swing.SwingUtilities;

/**
 * Runnable that runs the associated BackgroundTask's doInBackground() method
 * and then queues the {@link java.lang.Runnable} onComplete for execution in
 * the Swing GUI thread via a call to {@link javax.swing.SwingUtilities#invokeLater(Runnable)}.
 */
final class TaskRunner implements Runnable {
	private Runnable onComplete;
	private BackgroundTask task;

	/** 
	 * Creates a new instance of TaskRunner
	 *
	 * @param task the BackgroundTask that this runner will execute
	 * @param onComplete Runnable delegate to execute when the task is finished
	 *        so that task completion can be performed in the Swing GUI event thread.
	 */
	TaskRunner(BackgroundTask task, Runnable onComplete) {
		this.task = task;
		this.onComplete = onComplete;
	}
	
	/**
	 * Run the BackgroundTask's doInBackground() method and then queue the onComplete
	 * so it will be executed within the Swing GUI thread.
	 */
	public final void run() {
		try {
			task.deliver(task.doInBackground());
		} 
		finally {
			// The holder is cleared even if doInBackground() throws, so cancel() cannot interrupt
			// a finished thread.
			task.threadHolder.clearThread();
		}
		// This call is outside the finally block, so done() is queued only when doInBackground()
		// returns normally.
		SwingUtilities.invokeLater(onComplete);
	}
}
