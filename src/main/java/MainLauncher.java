/**
 * Runnable that MyPrivacyKey.main hands to the Swing event dispatch thread
 * to create the main window there.
 */
final class MainLauncher implements Runnable {
	/**
	 * Creates the application's main window.
	 */
	public final void run() {
		new MyPrivacyKey();
	}
}
