/**
 * Runnable delegate that calls the associated BackgroundTask's done() method
 * - this is used as a mechanism for dispatching results back to the Swing GUI
 * thread.
 */
final class TaskDoneHook implements Runnable {
	private BackgroundTask task;

	/** 
	 * Creates a new instance of TaskDoneHook.
	 *
	 * @param task the BackgroundTask whose done() method this hook calls
	 */
	 TaskDoneHook(BackgroundTask task) {
		 this.task = task;
	 }
	 
	 /**
	  * Call the BackgroundTask's done() method.
	  */
	 public final void run() {
		 // TaskRunner queues this hook with invokeLater, so done() runs on the Swing event
		 // dispatch thread.
		 task.done();
	 }
}
