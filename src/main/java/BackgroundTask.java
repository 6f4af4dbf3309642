/**
 * A BackgroundTask represents the concept of performing some action in the
 * background, delivering the results of that action, and then allowing the
 * caller to perform some action with the result.  BackgroundTask is a class
 * similar conceptually to the SwingWorker class: the work runs in a background
 * thread and the {@link #done()} method then runs in the Swing GUI thread.
 */
 public abstract class BackgroundTask {
	 /** Reference to the thread - NOT the runnable - to be kicked off. */
	 ThreadHolder threadHolder;

	/** Create a new instance of the BackgroundTask.  Sets up a TaskRunner and the
	 * hook that causes the {@link #done()} method to be run in the Swing event
	 * dispatch thread after the background thread finishes.
	 */
	public BackgroundTask() {
		Runnable taskDoneHook = new TaskDoneHook(this);
		Runnable taskRunner = new TaskRunner(this,	taskDoneHook);
		// The thread is created once, here. A Java Thread cannot be started twice, so each task
		// runs at most once.
		Thread task = new Thread(taskRunner);
		threadHolder = new ThreadHolder(task);
	}
	
		/**
		 * Code for the background thread to perform.  Invoked by the TaskRunner run()
		 * method.
		 *
		 * @return the result of the operation
		 */
	public abstract Object doInBackground();

	/**
	 * Code for the Swing GUI dispatch thread to perform when the task is
	 * completed - subclasses generally don't need to implement this.
	 */
	public void done() {
	}

	/**
	 * Deliver the result from the task.
	 *
	 * @param result the results from the computated operation
	 */
	final synchronized void deliver(Object result) {
		// Does nothing.
	}

	/**
	 * Kill the task - allow the application to abort running the background
	 * task.
	 */
	public final void cancel() {
		Thread runner = threadHolder.getThread();
		if (null != runner) {
			// Interrupting only stops work that checks the interrupt flag or is blocked in sleep
			// or wait.
			runner.interrupt();
		}
		// After this, start() finds null and does nothing.
		threadHolder.clearThread();
	}
	
	/** 
	 * Kick off the background task and return.  The background task will 
	 * run and when finished the {@link #done()} method will be called.
	 */
	public final void start() {
		Thread runner = threadHolder.getThread();
		// The holder is null after cancel() or after the run finishes, so start() is then a no-op.
		if (null != runner) {
			runner.start();
		}
	}
}
