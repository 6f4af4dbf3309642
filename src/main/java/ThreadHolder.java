/**
 * Hold a thread in a manner that allows synchronous operations on the
 * thread using synchronized methods.
 */
final class ThreadHolder
{
	/** The thread that we are holding. */
	private Thread thread;
	
	/** 
	 * Creates a new instance of ThreadHolder.
	 */
	ThreadHolder(Thread thread) {
		this.thread = thread;
	}
	
	/**
	 * Get the thread that we are guarding.
	 *
	 * @return the thread that we are guarding
	 */
	final synchronized Thread getThread() {
		// Both accessors are synchronized so that the GUI thread and the task thread see the same
		// value when one of them clears it.
		return(thread);
	}

	/**
	 * Clears the thread that is being guarded by this lock.
	 */
	final synchronized void clearThread() {
		thread = null;
	}
}
